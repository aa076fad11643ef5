/*
 * Wraps one WebView as a scriptable page that reports lifecycle events, evaluates JavaScript,
 * sends HTTP requests and limits navigation to a host allow-list. Construction installs both
 * WebView clients. It then exposes a JsBridge and registers a started-event handler on the main
 * thread before completing channel, and goto waits on channel, so no load starts before that
 * setup. WebView callbacks become events launched on the Default-dispatcher scope. Once scripts
 * exist, GET requests are refetched through the cookie-sharing OkHttp client, and HTML replies get
 * the scripts spliced in and their CSP headers dropped.
 */
package financial.atomic.muppet

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import browser.Browser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import kotlin.coroutines.suspendCoroutine

class Page(
    val browser: Browser,
    val webView: WebView
) : Emitter<Any>() {
    /**
     * Event emission and fire-and-forget work run here; after cancelScope, new launches start
     * cancelled, so no more events are emitted.
     */
    val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Name under which the JsBridge is exposed to JavaScript, derived from this instance's
     * hashCode.
     */
    internal val name = "MuppetPage_${hashCode()}"
    /**
     * Completed on the main thread only after setupJSObject has run; goto awaits it.
     */
    private val channel = CompletableDeferred<Page>()
    /**
     * Script bodies injected into intercepted HTML in the order they were added, guarded by their
     * own monitor.
     */
    private val scripts = arrayListOf<String>()
    /**
     * Host allow-list; when empty, every URL is allowed. See matchesHost for the matching rules.
     */
    private val allowedHosts = arrayListOf<String>()
    /**
     * execute derives a per-call client from this one, which keeps this client's connection pool
     * and cookie interceptor.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(CookieInterceptor())
        .build()

    init {
        setupWebViewClient()
        setupWebChromeClient()
        // Asynchronous, so the constructor returns before channel is complete.
        scope.launch(Dispatchers.Main) {
            setupJSObject()
            channel.complete(this@Page)
        }
    }

    suspend fun awaitBrowser() = browser.await()

    suspend fun clearHistory() {
        withContext(Dispatchers.Main) {
            webView.clearHistory()
        }
    }

    fun clearAllowedHosts() {
        synchronized(allowedHosts) {
            allowedHosts.clear()
        }
    }

    fun cancelScope() {
        scope.cancel()
    }

    /**
     * Returns the cookie for the specified URL. If no URL is provided, it retrieves the cookie for
     * the page's current URL.
     *
     * @param url the URL for which to retrieve the cookie
     * @return the cookie for the specified URL, or an empty string if no cookie is found
     */
    suspend fun cookie(url: String? = null): String {
        // Uses the explicit url first, then the current WebView URL; with neither, it returns an
        // empty string without asking the cookie manager.
        return browser.cookieManager().getCookie(url ?: this.url() ?: return "") ?: ""
    }

    suspend fun evaluate(js: String): String? {
        // evaluateJavascript must run on the main thread; the coroutine suspends until
        // EvaluateCallback resumes it with the decoded result, for example "2" for the script 1+1.
        return withContext(Dispatchers.Main) {
            suspendCoroutine {
                return@suspendCoroutine webView.evaluateJavascript(js, EvaluateCallback(it))
            }
        }
    }

    fun evaluate(js: String, handler: (result: String?) -> Unit) {
        // The handler is called on the main thread; if the scope is cancelled first, it is never
        // called.
        scope.launch {
            val result = evaluate(js)
            withContext(Dispatchers.Main) { handler(result) }
        }
    }

    @SuppressLint("JavascriptInterface")
    suspend fun exposeObject(name: String, any: Any) {
        // Only methods marked @JavascriptInterface on the object are callable from page JavaScript
        // under that name.
        withContext(Dispatchers.Main) {
            webView.addJavascriptInterface(any, name)
        }
    }

    /**
     * Loads the given URL with the additional HTTP headers, specified as a map from
     * name to value. Note that if this map contains any of the headers that are set by
     * default by this WebView, such as those controlling caching, accept types or the User-Agent,
     * their values may be overridden by this WebView's defaults.
     *
     * @param url the URL to load
     * @param additionalHttpHeaders the additional headers to be used in the HTTP request for this URL,
     * specified as a map from name to value. Note that if this map contains
     * any of the headers that are set by default by this WebView, such as those
     * controlling caching, accept types or the User-Agent, their values may be overridden by
     * this WebView's defaults.
     */
    suspend fun goto(url: String, additionalHttpHeaders: Map<String, String> = emptyMap()): Any {
        return withContext(Dispatchers.Main) {
            // A blocked URL is not loaded and emits hostblocked with the URL string, so the result
            // is the launched Job when blocked and Unit when loaded.
            channel.await()
            if (!isUrlAllowed(url)) {
                scope.launch { emitEnum(EventType.hostblocked, url) }
            } else {
                webView.loadUrl(url, additionalHttpHeaders)
            }
        }
    }

    suspend fun request(
        method: String,
        url: String,
        body: String?,
        headers: Map<String, String>,
        follow: Boolean
    ): JSONObject {
        // execute blocks, so it runs on the IO dispatcher, and use closes the response afterwards.
        return withContext(Dispatchers.IO) {
            execute(method, url, body, headers, follow).use {
                val headers = JSONObject().apply {
                    // A header name repeated in the response keeps only its last value, because
                    // put overwrites.
                    it.headers.forEach { p ->
                        this@apply.put(p.first, p.second)
                    }
                }
                // When the response has no body, put with a null value leaves data out of the
                // object.
                JSONObject().put("status", it.code)
                    .put("data", it.body?.string())
                    .put("headers", headers)
            }
        }
    }

    suspend fun setDomStorageEnabled(status: Boolean) {
        // WebView settings are touched only on the main thread, as for every other WebView access
        // in this class.
        withContext(Dispatchers.Main) {
            webView.settings.domStorageEnabled = status
        }
    }

    /**
     * Sets the list of allowed hosts
     */
    fun setAllowedHosts(allowed: List<String>) {
        synchronized(allowedHosts) {
            // The monitor is reentrant, so the same thread takes it again inside
            // clearAllowedHosts, and the clear and add happen as one step for other threads.
            clearAllowedHosts()
            allowedHosts.addAll(allowed)
        }
    }

    /**
     * Sets whether the WebView should enable JavaScript
     */
    suspend fun setJavaScriptEnabled(enabled: Boolean) {
        withContext(Dispatchers.Main) {
            webView.settings.javaScriptEnabled = enabled
        }
    }

    /**
     * Sets the user agent
     * @param userAgent the user agent string to set
     */
    suspend fun setUserAgent(userAgent: String) {
        withContext(Dispatchers.Main) {
            webView.settings.userAgentString = userAgent
        }
    }

    /**
     * Returns the current URL of the WebView
     */
    suspend fun url(): String? {
        return withContext(Dispatchers.Main) {
            webView.url
        }
    }

    fun getView(): View {
        return webView
    }

    suspend fun bringToFront(): Boolean {
        return withContext(Dispatchers.Main) {
            // The result is whether requestFocus actually took focus.
            webView.bringToFront()
            webView.requestFocus()
        }
    }

    private fun setupWebChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView) {
                // Each callback only schedules its event and returns at once, so listeners run
                // later and off the main thread.
                scope.launch { emitEnum(EventType.close, window) }
                super.onCloseWindow(window)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                scope.launch { emitEnum(EventType.console, consoleMessage) }
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                scope.launch { emitEnum(EventType.progress, newProgress) }
                super.onProgressChanged(view, newProgress)
            }
        }
    }

    fun isAllowed(url: Uri): Boolean {
        // Synchronized access to allowedHosts to avoid concurrent modification
        synchronized(allowedHosts) {
            // With an empty list, even a URL without a host passes; otherwise a hostless URL such
            // as mailto: or data: is refused.
            if (allowedHosts.isEmpty()) return true
            val host = url.host ?: return false
            return allowedHosts.any { matchesHost(host, it) }
        }
    }

    private fun matchesHost(host: String, allowed: String): Boolean {
        // Case-insensitive. "example.com" matches example.com and a.example.com but not
        // badexample.com; ".example.com" matches only subdomains such as a.example.com. An empty
        // entry matches nothing.
        if (allowed.isEmpty()) return false
        if (allowed.startsWith(".")) return host.endsWith(allowed, true)
        return host.equals(allowed, true) || host.endsWith(".$allowed", true)
    }

    fun addScript(script: String) {
        // Only responses intercepted after this call get the new script.
        synchronized(scripts) { scripts.add(script) }
    }

    private fun setupWebViewClient() {
        webView.webViewClient = object : WebViewClient() {
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                scope.launch { emitEnum(EventType.locationchange, url) }
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                scope.launch { emitEnum(EventType.visible, url) }
                super.onPageCommitVisible(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                scope.launch { emitEnum(EventType.finished, url) }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                scope.launch { emitEnum(EventType.started, url) }
                super.onPageStarted(view, url, favicon)
            }

            // Loads GET requests itself so that the added scripts can be injected into HTML pages
            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // With no scripts, WebView loads everything itself. Only GET is refetched, since
                // WebResourceRequest exposes no request body.
                if (scripts.size == 0 || request == null) return super.shouldInterceptRequest(
                    view,
                    request
                )
                if (request.method.uppercase() != "GET") return super.shouldInterceptRequest(
                    view,
                    request
                )
                // Scripts [a, b] give <script>a</script><script>b</script>.
                val injection = synchronized(scripts) {
                    "<script>" + scripts.joinToString("</script><script>") + "</script>"
                }
                // Kept so the catch block can close a response whose processing threw.
                var opened: Response? = null
                return try {
                    // Redirects are followed for subresources only; a main-frame redirect is
                    // handed back below.
                    val response = execute(
                        request.method,
                        request.url.toString(),
                        null,
                        request.requestHeaders,
                        !request.isForMainFrame
                    )
                    opened = response
                    // A meta refresh to the Location target makes the WebView itself navigate to
                    // the new URL instead of showing the redirect target's content under the old
                    // one.
                    if (request.isForMainFrame && response.isRedirect) {
                        response.close()
                        WebResourceResponse(
                            "text/html",
                            "utf-8",
                            "<html><head><meta http-equiv=\"refresh\" content=\"0; url=${
                                response.header("location")
                            }\"></head><body></body></html>".byteInputStream(Charsets.UTF_8)
                        )
                    } else {
                        // A missing Content-Type defaults to empty, which takes the non-HTML
                        // branch.
                        response.header("content-type", "")!!.let { type ->
                            if (type.contains("text/html", true)) {
                                var html: String? = null
                                val headers = linkedMapOf<String, String>()
                                response.body?.run {
                                    html = string()
                                    // The scripts go before the first of these closing tags that
                                    // appears, checked in the order head, body, html, and are
                                    // appended at the end if none is found. The replace covers
                                    // every occurrence of that tag, in any case.
                                    html = when {
                                        html!!.indexOf("</head>", 0, true) > -1 ->
                                            html!!.replace("</head>", "$injection</head>", true)

                                        html!!.indexOf("</body>", 0, true) > -1 ->
                                            html!!.replace("</body>", "$injection</body>", true)

                                        html!!.indexOf("</html>", 0, true) > -1 ->
                                            html!!.replace("</html>", "$injection</html>", true)

                                        else -> html!! + injection
                                    }
                                }
                                // Content-Security-Policy headers, including report-only ones
                                // matched by prefix, are dropped so the injected inline scripts
                                // are not blocked. A repeated header keeps its last value.
                                response.headers.forEach { pair ->
                                    if (!pair.first.startsWith("content-security-policy", true)) {
                                        headers[pair.first] = pair.second
                                    }
                                }
                                // string() has already read the whole body, so the rewritten HTML
                                // is served from memory.
                                WebResourceResponse(
                                    "",
                                    response.header("content-encoding", "utf-8"),
                                    response.code,
                                    "OK",
                                    headers,
                                    (html ?: "").byteInputStream(Charsets.UTF_8)
                                )
                            } else {
                                // Non-HTML bodies are streamed through unchanged, with the
                                // response headers reduced to one value per name.
                                WebResourceResponse(
                                    response.header("content-type", ""),
                                    response.header("content-encoding", "utf-8"),
                                    response.code,
                                    "OK",
                                    response.headers.toMap(),
                                    response.body?.byteStream()
                                )
                            }
                        }
                    }
                } catch (exception: Exception) {
                    // On any failure, such as a network error or a malformed URL, the opened
                    // response is closed and the WebView loads the request itself.
                    opened?.close()
                    super.shouldInterceptRequest(view, request)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                // A null request or URL returns false, so the WebView loads normally.
                return request?.url?.let { this@Page.shouldOverrideUrlLoading(it) } ?: false
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return url?.let { this@Page.shouldOverrideUrlLoading(Uri.parse(it)) } ?: false
            }
        }
    }

    private fun shouldOverrideUrlLoading(url: Uri): Boolean {
        // Returns true to stop the WebView loading. With a non-empty allow-list, a mailto: or tel:
        // URL has no host, so it is reported as blocked and is also handed to another app below.
        var handled = !isAllowed(url)
        if (handled) {
            scope.launch { emitEnum(EventType.hostblocked, url) }
        }
        if (url.toString().startsWith("mailto")) {
            startOutside(Intent(Intent.ACTION_VIEW, url))
            handled = true // Return to indicate that we've handled the click
        }
        if (url.toString().startsWith("tel")) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            startOutside(Intent(Intent.ACTION_DIAL, url))
            handled = true // Return to indicate that we've handled the click
        }
        return handled
    }

    /** Hands a link to another app; with no app for it, the link is dropped. */
    private fun startOutside(intent: Intent) {
        try {
            webView.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app available to handle the link
        }
    }

    /**
     * Constant names are the event names listeners see. domcontentloaded, load and domchange are
     * never emitted in this class.
     */
    enum class EventType {
        console,
        close,
        domcontentloaded,
        started,
        finished,
        load,
        locationchange,
        domchange,
        progress,
        visible,
        hostblocked
    }

    fun isUrlAllowed(url: String) = isAllowed(Uri.parse(url))

    private fun execute(
        method: String,
        url: String,
        body: String?,
        headers: Map<String, String>?,
        follow: Boolean
    ): Response {
        // Blocks the calling thread. An empty method means GET. A null or empty body sends none,
        // which OkHttp rejects for methods that need a body, such as POST.
        val request = Request.Builder().url(url)
        request.method(method.ifEmpty { "GET" }.uppercase(), when {
            body.isNullOrEmpty() -> null
            else -> body.toRequestBody(null)
        })
        headers?.forEach {
            // Leaving Accept-Encoding to OkHttp lets it unzip the body itself; a value passed
            // through from the caller would leave the body compressed.
            if (!it.key.equals("Accept-Encoding", true)) {
                request.addHeader(it.key, it.value)
            }
        }
        // A per-call client exists only to switch redirect following on or off.
        return client.newBuilder().followRedirects(follow).build()
            .newCall(request.build())
            .execute()
    }

    private suspend fun setupJSObject() {
        // Runs on the main thread from init; when it finishes, init completes channel, which
        // unblocks goto.
        exposeObject(name, JsBridge(this@Page))
        register(EventType.started, false, FeatureFlags(this))
    }
}
