package app.network;

import cj.b0_2;
import cj.d0_2;
import cj.w_2;
import cj.z_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fentafen.athome.util.AppConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import qk.u_2;

import rk.h_2;

import sk.a_2;

public class ApiClient {
    /**
     * Read once when the class loads; later setDomain2 calls do not change the base URL of these
     * clients.
     */
    private static final String baseUrl = ServerConfig.getBaseUrl();

    private static u_2 mainClient;
    private static u_2 cookieClient = null;
    private static u_2 webClient;
    private static u_2 driveClient = null;

    //create or return existing main API Service
    public static ApiService2 getApiService() {
        // Builds a new service proxy on each call from the cached client.
        return getTaxClient().c(ApiService2.class);
    }

    private static d0_2 interceptWithHeaders(w_2.a_2 chain) throws IOException {
        b0_2 request = buildHeaders(chain);
        return chain.b(request);
    }

    //main API Service
    public static u_2 getTaxClient() {
        if(mainClient == null) {
            // Same value, in seconds, for all three timeouts.
            int timeout = 80;
            // connect, read and write timeouts, then the header interceptor
            z_2.a_2 httpClient =new z_2.a_2()
                    .f(timeout, TimeUnit.SECONDS)
                    .R(timeout, TimeUnit.SECONDS)
                    .o0(timeout, TimeUnit.SECONDS).a(ApiClient::interceptWithHeaders);

            // Lenient parsing accepts JSON that strict mode rejects, such as unquoted names.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            // base URL, call adapter, converter and HTTP client
            mainClient = new u_2.b_2()
                    .d(baseUrl)
                    .a(h_2.d())
                    .b(a_2.g(gson))
                    .g(httpClient.c()).e();
        }
        return mainClient;
    }

    public static u_2 getWebClient() {
        if(webClient == null) {
            // Default timeouts and no interceptor, so these requests carry no auth headers or
            // cookie.
            z_2.a_2 httpClient =new z_2.a_2();
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            webClient = new u_2.b_2()
                    .d("https://www.taxapp.example")
                    .b(a_2.g(gson))
                    .g(httpClient.c()).e();
        }
        return webClient;
    }

    private static d0_2 interceptPlain(w_2.a_2 chain)throws IOException {
        // Rebuilds the request unchanged; Drive calls get no app headers.
        return chain.b(chain.c().i().b());
    }


    public static u_2 getDriveClient() {
        if(driveClient == null) {
            int timeout = 80;
            z_2.a_2 httpClient =new z_2.a_2()
                    .f(timeout, TimeUnit.SECONDS)
                    .R(timeout, TimeUnit.SECONDS)
                    .o0(timeout, TimeUnit.SECONDS).a(ApiClient::interceptPlain);

            driveClient = new u_2.b_2()
                    .d("https://drive.google.com")
                    .b(a_2.f())
                    .a(h_2.d())
                    .g(httpClient.c()).e();
        }
        return driveClient;
    }

    public static String getHostName() {
        // getDomain, unlike getBaseUrl, does not fill in the default, so a null domain leaves out
        // the Host header.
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

    public static u_2 getCookieClient() {
        // Same base URL as the main client, but requests carry a cookie instead of the header set.
        if(cookieClient == null) {
            int timeout = 80;
            z_2.a_2 httpClient =new z_2.a_2()
                    .f(timeout, TimeUnit.SECONDS)
                    .R(timeout, TimeUnit.SECONDS)
                    .o0(timeout, TimeUnit.SECONDS).a(ApiClient::interceptWithCookie);

            cookieClient = new u_2.b_2()
                    .d(baseUrl)
                    .b(a_2.f())
                    .a(h_2.d())
                    .g(httpClient.c()).e();
        }
        return cookieClient;
    }

    // builds a cookie based request
    private static d0_2 interceptWithCookie(w_2.a_2 chain)
            throws IOException {
        // The token is read per request; a null token is sent as the literal text "TCOAUTH=null".
        return chain.b(chain.c().i()
                .a("Cookie", "CurrentPage=../Interview/DoubleClickHandler.hrbx;" +
                "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                .b());
    }

    // builds header for requests
    private static b0_2 buildHeaders(w_2.a_2 chain){
        b0_2 request;
        // Hostname and token are read on every request, so changes apply without rebuilding the
        // client.
        String hostname = getHostName();

        // Four variants: Cookie only with a token, Host only with a hostname; all other headers
        // match in each.
        if (AccountConfig.getSessionAuthToken() != null) {
            if (hostname != null) {
                request = chain.c().i()
                        .a("Accept", "application/json")
                        .a("Host", hostname)
                        .a("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.c().h()))
                        .a("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .a("Cookie", "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                        .a("Expect", "100-Continue")
                        .a("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .b();
            } else {
                request = chain.c().i()
                        .a("Accept", "application/json")
                        .a("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.c().h()))
                        .a("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .a("Cookie", "TCOAUTH=" + AccountConfig.getSessionAuthToken())
                        .a("Expect", "100-Continue")
                        .a("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .b();
            }
        }
        else {
            if (hostname != null) {
                request = chain.c().i()
                        .a("Accept", "application/json")
                        .a("Host", hostname)
                        .a("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.c().h()))
                        .a("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .a("Expect", "100-Continue")
                        .a("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .b();
            } else {
                request = chain.c().i()
                        .a("Accept", "application/json")
                        .a("Authorization", AppConfig.INSTANCE.getAuthorizationHeader(chain.c().h()))
                        .a("TimeStamp", AppConfig.INSTANCE.getTimeStamp())
                        .a("Expect", "100-Continue")
                        .a("User-Agent", AppConfig.INSTANCE.getUserAgent())
                        .b();
            }
        }
        return request;
    }

}
