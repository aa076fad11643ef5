/*
 * Builds and caches Retrofit clients, each created on its first request and reused afterwards: a
 * main client and a cookie client on the server base URL, a web client on a property-chosen URL,
 * and a Drive client. The main client's interceptor calls buildHeaders. buildHeaders reads the
 * session token from AccountConfig and the host from ServerConfig at request time, so a new token
 * or domain reaches the headers without rebuilding the client. Base URLs, by contrast, are fixed
 * when each client is built.
 */
package app.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fentafen.athome.util.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Read once when the class loads; later setDomain calls do not change the base URL of these
     * clients.
     */
    private static final String baseUrl = ServerConfig.getBaseUrl();

    /**
     * Each of these four fields is null until its getter first runs, and then holds that client
     * for the rest of the process.
     */
    private static Retrofit mainClient;
    private static Retrofit cookieClient = null;
    private static Retrofit webClient;
    private static Retrofit driveClient = null;

    //create or return existing main API Service
    public static ApiService2 getApiService() {
        // Retrofit creates a new service proxy on each call, but every proxy shares the cached
        // main client and its connection settings.
        return getTaxClient().create(ApiService2.class);
    }

    private static Response interceptWithHeaders(Interceptor.Chain chain) throws IOException {
        Request request = buildHeaders(chain);
        return chain.proceed(request);
    }

    //main API Service
    public static Retrofit getTaxClient() {
        if(mainClient == null) {
            // All three timeouts use this value in seconds, so each phase can wait up to 80
            // seconds before failing.
            int timeout = 80;
            // connect, read and write timeouts, then the header interceptor
            OkHttpClient.Builder httpClient =new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS).addInterceptor(ApiClient::interceptWithHeaders);

            // Lenient parsing lets the converter accept JSON that strict parsing rejects. The
            // cookie and Drive clients use a default Gson instead.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            // base URL, call adapter, converter and HTTP client
            mainClient = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build()).build();
        }
        return mainClient;
    }

    public static Retrofit getWebClient() {
        if(webClient == null) {
            // No timeouts, interceptor or call adapter are set, so OkHttp defaults apply and no
            // auth headers are added. Service methods on this client need return types Retrofit
            // handles without an adapter, such as Call.
            OkHttpClient.Builder httpClient =new OkHttpClient.Builder();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            webClient = new Retrofit.Builder()
                    .baseUrl(System.getProperty(ServerConfig.SERVER_URL_PROPERTY, "https://www.taxapp.example"))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(httpClient.build()).build();
        }
        return webClient;
    }

    private static Response interceptPlain(Interceptor.Chain chain)throws IOException {
        // Passes on an unchanged copy of the request, so the Drive client sends requests exactly
        // as Retrofit built them.
        return chain.proceed(chain.request().newBuilder().build());
    }


    public static Retrofit getDriveClient() {
        if(driveClient == null) {
            int timeout = 80;
            OkHttpClient.Builder httpClient =new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS).addInterceptor(ApiClient::interceptPlain);

            // Fixed host, independent of ServerConfig, with Gson defaults and the RxJava adapter.
            driveClient = new Retrofit.Builder()
                    .baseUrl("https://drive.google.com")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient.build()).build();
        }
        return driveClient;
    }

    /**
     * Returns the current domain without its scheme, for the Host header, or null when no domain
     * is set. Only the https form is removed if present, otherwise the http form, and replace
     * removes every occurrence of that string, not only a leading one.
     */
    public static String getHostName() {
        if (ServerConfig.getDomain() == null) {
            return null;
        }
        String baseUrl = ServerConfig.getDomain();
        if (baseUrl.contains("https://")) {
            baseUrl = baseUrl.replace("https://", "");
        } else if (baseUrl.contains("http://")){
            baseUrl = baseUrl.replace("http://", "");
        }
        return baseUrl;
    }

    public static Retrofit getCookieClient() {
        if(cookieClient == null) {
            int timeout = 80;
            OkHttpClient.Builder httpClient =new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS).addInterceptor(ApiClient::interceptWithCookie);

            // Shares the main client's base URL, but its interceptor adds only a Cookie header and
            // none of the other headers.
            cookieClient = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient.build()).build();
        }
        return cookieClient;
    }

    // builds a cookie based request
    private static Response interceptWithCookie(Interceptor.Chain chain)
            throws IOException {
        // The token is read for each request, so a token set after this client was built is still
        // sent. The cookie also carries a fixed page value.
        return chain.proceed(chain.request().newBuilder()
                .addHeader("Cookie", "CurrentPage=../Interview/DoubleClickHandler.hrbx;" +
                "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                .build());
    }

    // builds header for requests
    private static Request buildHeaders(Interceptor.Chain chain){
        // Four cases come from two independent choices: a session token adds a Cookie header, and
        // a known host name adds a Host header. Accept, Authorization, TimeStamp, Expect and
        // User-Agent are added in all four cases, with Authorization computed by AppConfig from
        // the request URL.
        Request request;
        String hostname = getHostName();

        if (AccountConfig.getSessionAuthToken() != null) {
            if (hostname != null) {
                request = chain.request().newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Host", hostname)
                        .addHeader("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.request().url()))
                        .addHeader("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .addHeader("Cookie", "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                        .addHeader("Expect", "100-Continue")
                        .addHeader("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .build();
            } else {
                request = chain.request().newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.request().url()))
                        .addHeader("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .addHeader("Cookie", "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                        .addHeader("Expect", "100-Continue")
                        .addHeader("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .build();
            }
        }
        else {
            // No token: the same headers as above minus the Cookie.
            if (hostname != null) {
                request = chain.request().newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Host", hostname)
                        .addHeader("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.request().url()))
                        .addHeader("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .addHeader("Expect", "100-Continue")
                        .addHeader("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .build();
            } else {
                request = chain.request().newBuilder()
                        .addHeader("Accept", "application/json")
                        .addHeader("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.request().url()))
                        .addHeader("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .addHeader("Expect", "100-Continue")
                        .addHeader("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .build();
            }
        }
        return request;
    }

}
