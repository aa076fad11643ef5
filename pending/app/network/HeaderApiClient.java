package app.network;

import cj.b0_2;
import cj.d0_2;
import cj.w_2;
import cj.z_2;

import com.fentafen.athome.util.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import qk.u_2;

import rk.h_2;

import sk.a_2;

public class HeaderApiClient {
	/**
	 * Captured at class load; later domain changes do not reach this client's base URL.
	 */
	private static String baseUrl = ServerConfig.getBaseUrl();

	private static u_2 client;

	//create or return existing main API Service
	public static u_2 getHeaderClient() {
		if(client == null) {
			int timeout = 80;
			// connect, read and write timeouts, then the header interceptor
			z_2.a_2 httpClient =new z_2.a_2()
					.f(timeout, TimeUnit.SECONDS)
					.R(timeout, TimeUnit.SECONDS)
					.o0(timeout, TimeUnit.SECONDS).a(new w_2() {
						@Override
						public d0_2 intercept(w_2.a_2 chain) throws IOException{
							b0_2 request = chain.c().i()
									.a("Accept", "application/json")
									.a("Host", ServerConfig.getBaseUrl().replace("https://","").replace("http://",""))
									.a("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.c().h()))
									.a("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
									.a("Expect", "100-Continue")
									.b();
							return chain.b(request);
						}
					});

			// base URL, converter, call adapter and HTTP client
			client = new u_2.b_2()
					.d(baseUrl)
					.b(a_2.f())
					.a(h_2.d())
					.g(httpClient.c()).e();
		}
		return client;
	}

}
