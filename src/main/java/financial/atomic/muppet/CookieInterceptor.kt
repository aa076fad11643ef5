/*
 * Makes OkHttp calls and the WebView use one cookie store: each request carries the WebView's
 * cookies for its URL, and every Set-Cookie in the response is written back to the WebView's
 * CookieManager under that same URL.
 */
package financial.atomic.muppet

import android.webkit.CookieManager
import okhttp3.Interceptor
import okhttp3.Response

class CookieInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val webViewCookieManager = CookieManager.getInstance()
        val webViewCookies = webViewCookieManager.getCookie(request.url.toString())
        // getCookie gives null when nothing is stored, and then the request goes out unchanged.
        val response = if (webViewCookies != null) {
            val newRequest = request.newBuilder()
                .addHeader("Cookie", webViewCookies)
                .build()
            chain.proceed(newRequest)
        } else {
            chain.proceed(request)
        }
        response.headers("Set-Cookie").forEach {
            webViewCookieManager.setCookie(request.url.toString(), it)
        }
        return response
    }
}
