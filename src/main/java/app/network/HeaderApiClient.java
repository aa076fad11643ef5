/*
 * Builds, on its first request, one cached Retrofit client on the server base URL. Its interceptor
 * adds Accept, Host, Authorization, TimeStamp and Expect headers to each request, with no session
 * Cookie or User-Agent. The base URL is read when the class loads, while the Host value is
 * recomputed per request from ServerConfig.
 */
package app.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.fentafen.athome.util.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

public class HeaderApiClient {
	private static String baseUrl = ServerConfig.getBaseUrl();

	private static Retrofit client;

	//create or return existing main API Service
	public static Retrofit getHeaderClient() {
		if(client == null) {
			int timeout = 80;
			// connect, read and write timeouts, then the header interceptor
			OkHttpClient.Builder httpClient =new OkHttpClient.Builder()
					.connectTimeout(timeout, TimeUnit.SECONDS)
					.readTimeout(timeout, TimeUnit.SECONDS)
					.writeTimeout(timeout, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
						@Override
						public Response intercept(Interceptor.Chain chain) throws IOException{
							Request request = chain.request().newBuilder()
									.addHeader("Accept", "application/json")
									.addHeader("Host", ServerConfig.getBaseUrl().replace("https://","").replace("http://",""))
									.addHeader("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.request().url()))
									.addHeader("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
									.addHeader("Expect", "100-Continue")
									.build();
							return chain.proceed(request);
						}
					});

			// base URL, converter, call adapter and HTTP client
			client = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
					.client(httpClient.build()).build();
		}
		return client;
	}

}
