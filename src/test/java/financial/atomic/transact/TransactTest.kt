/*
 * Exercises the Transact flow under Robolectric: each test launches TransactActivity through
 * Transact.launchActivity, feeds messages in through the TransactEvents dispatcher and the named
 * JS interfaces the code registers, and reads replies from the scripts the shadow recorded. Every
 * wait goes through until, which idles the main looper between checks and fails after ten seconds.
 * A system property points the LOCAL environment at a TransactService created for each test and is
 * cleared afterwards. Events that reach the app are read from an Events receiver that records each
 * broadcast as its type and its data's JSON text.
 */
package financial.atomic.transact

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import bridge.Dispatcher
import com.zalbetia.dxa.FakeAndroidKeyStore
import financial.atomic.browser.BrowserView
import financial.atomic.browser.NavigableBrowserView
import financial.atomic.transact.Transact.EventType
import financial.atomic.transact.activity.TransactActivity
import financial.atomic.transact.receiver.TransactBroadcastReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import server.atomic.TransactService
import java.net.URL
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.annotation.Config as RoboConfig

/**
 * Robolectric's WebView runs no script, so the tests act as the page: they call the JS interfaces
 * the code exposes, and read the scripts it evaluates. Pages come from the local stand-in service.
 */
@RunWith(RobolectricTestRunner::class)
@RoboConfig(shadows = [TransactTest.PageWebView::class])
class TransactTest {
    /** Keeps every evaluated script (answered with null, as a script without a value is) and every JS interface. */
    @Implements(WebView::class)
    class PageWebView : ShadowWebView() {
        val scripts = CopyOnWriteArrayList<String>()
        val bridges = ConcurrentHashMap<String, Any>()

        @Implementation
        public override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            // Answering with the string null lets callers waiting on the callback go on; a script
            // that expects a value gets JSON null.
            callback?.onReceiveValue("null")
        }

        @Implementation
        public override fun addJavascriptInterface(obj: Any, name: String) {
            bridges[name] = obj
            // Calling super keeps ShadowWebView's own record of the interface as well.
            super.addJavascriptInterface(obj, name)
        }
    }

    class Events : TransactBroadcastReceiver() {
        val got = CopyOnWriteArrayList<Pair<EventType, String>>()
        /**
         * Tests compare these pairs exactly, so the data's text must match JSONObject's output,
         * escaping included.
         */
        override fun onEvent(context: Context, type: EventType, data: JSONObject) {
            got += type to data.toString()
        }
    }

    private lateinit var app: Application
    private val service = TransactService()
    /**
     * One receiver serves every launch in a test, so a relaunch that registered it twice would
     * show up as duplicate entries in got.
     */
    private val events = Events()

    @Before
    fun pointLocalAtStandIn() {
        app = RuntimeEnvironment.getApplication()
        // Set before each launch so that the LOCAL environment resolves to this test's service; it
        // is cleared after each test so that no later test inherits it.
        System.setProperty(Transact.LOCAL_URL_PROPERTY, service.url)
    }

    @After
    fun stopStandIn() {
        System.clearProperty(Transact.LOCAL_URL_PROPERTY)
        service.close()
    }

    private fun launch(): Activity {
        val config = Config(publicToken = "pk-test", product = Config.Product.DEPOSIT, environment = Config.Environment.LOCAL)
        Transact.launchActivity(app, config, events, Intent.FLAG_ACTIVITY_NEW_TASK)
        // launchActivity starts the activity from the Application, so the test takes the started
        // Intent from the shadow and builds the activity from it; setup carries it through to
        // resumed and visible.
        return Robolectric.buildActivity(TransactActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun until(what: String, done: () -> Boolean) {
        // 10_000_000_000 ns is ten seconds; nanoTime measures elapsed time and does not jump with
        // the wall clock.
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            // idle runs only what is due now, so the short sleep gives background work time to
            // post its results to the looper.
            Thread.sleep(5)
        }
        // A last idle runs whatever was posted while the condition became true, so checks right
        // after until see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The session's web view of type V: the Transact page's or the automation's. */
    private inline fun <reified V : WebView> Activity.web(): V {
        var found: V? = null
        until(V::class.java.simpleName) {
            // Assumes the content view's first child is a ViewGroup holding the web views; another
            // layout fails the cast at once instead of timing out.
            val browser = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            // The first child of type V is taken; while none exists found stays null and until
            // keeps polling.
            found = (0 until browser.childCount).map { browser.getChildAt(it) }.filterIsInstance<V>().firstOrNull()
            found != null
        }
        return found!!
    }

    /**
     * The cast holds only because RoboConfig installs PageWebView as the shadow for every WebView.
     */
    private val WebView.shadow get() = Shadow.extract<PageWebView>(this)

    /**
     * The last loaded URL must equal url exactly, so an extra slash or query string makes the wait
     * time out.
     */
    private fun WebView.loaded(url: String) = until(url) { shadow.lastLoadedUrl == url }

    /** The page posts an event to TransactEvents, as its script does. */
    private fun WebView.post(name: String, payload: String?) =
        (shadow.bridges["TransactEvents"] as Dispatcher)
            .postMessage(JSONObject().put("name", name).put("payload", payload?.let(::JSONObject)).toString())

    /**
     * The automation command travels as the payload of this one event name; its type field selects
     * the command.
     */
    private fun WebView.handoff(payload: String) = post("atomic-transact-automation-handoff", payload)

    /** The page calls a method of the JS interface whose name starts with prefix. */
    private fun WebView.call(prefix: String, method: String, vararg args: String) {
        // Interfaces are matched by the start of their name; if several match, the map's iteration
        // order decides which one is taken.
        val bridge = shadow.bridges.entries.first { it.key.startsWith(prefix) }.value
        // The method is found by name alone and invoked with String arguments, so an overload or a
        // non-String parameter could be picked wrongly or fail.
        bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
    }

    /** Payloads of the native events named name that Transact dispatched to its page. */
    private fun WebView.native(name: String) = shadow.scripts.mapNotNull { NATIVE.find(it) }
        .filter { it.groupValues[1] == name }.map { JSONObject(it.groupValues[2]) }

    private fun WebView.awaitNative(name: String, id: String? = null): JSONObject {
        // A null id accepts any event of that name; otherwise the payload's id must match, so
        // waiting for n1 ignores events of other requests.
        until(name) { native(name).any { id == null || it.optString("id") == id } }
        // Read again after the wait, this returns the earliest recorded match.
        return native(name).first { id == null || it.optString("id") == id }
    }

    @Test
    fun launchOpensTransactActivityAtTheInitializeUrlOfItsConfig() {
        val page = launch().web<NavigableBrowserView>()
        until("the session page") { page.shadow.lastLoadedUrl != null }
        val url = page.shadow.lastLoadedUrl
        // The page loaded first must lie under the service's /initialize/ path.
        assertTrue(url, url.startsWith(service.url + "/initialize/"))
        assertTrue(page.settings.javaScriptEnabled && page.settings.domStorageEnabled)

        val html = URL(url).readText()
        // The test fetches the page itself and parses the JSON between the application/json script
        // tag's closing bracket and the next </script>.
        val session = JSONObject(html.substringAfter("application/json\">").substringBefore("</script>"))
        assertEquals("pk-test", session.getString("publicToken"))
        assertEquals("deposit", session.getString("product"))
        // launch sets no theme, so this checks what a config without one sends.
        assertEquals(false, session.getJSONObject("theme").getBoolean("dark"))
    }

    @Test
    fun pageEventsReachTheirHandlersAndTheApp() {
        val activity = launch()
        val page = activity.web<NavigableBrowserView>()
        page.post("atomic-transact-open-url", """{"url":"https://help.example/"}""")
        page.post("atomic-transact-interaction", """{"name":"Clicked Button To Start Authentication"}""")
        page.post("atomic-transact-close", "{}")
        until("three broadcasts") { events.got.size == 3 }

        // Comparing sets ignores the order in which the three broadcasts arrive.
        assertEquals(
            setOf(
                EventType.OPEN_URL to """{"url":"https:\/\/help.example\/"}""",
                EventType.INTERACTION to """{"name":"Clicked Button To Start Authentication"}""",
                EventType.CLOSE to "{}"
            ),
            events.got.toSet()
        )
        assertFalse(page.navigable)
        until("the activity to finish") { activity.isFinishing }
    }

    @Test
    fun automationHandoffRunsAuthThenNavigation() {
        val activity = launch()
        val page = activity.web<NavigableBrowserView>()
        val automation = activity.web<BrowserView>()
        // Runs the client callbacks of a successful page load on the automation view before any
        // hand-off arrives.
        automation.shadow.performSuccessfulPageLoadClientCallbacks()

        page.handoff("""{"type":"auth-poll","startURL":"${service.url}/login",
            "authIsCompleteEvaluatorScript":"return document.cookie.includes('session=')"}""")
        automation.loaded("${service.url}/login")
        // A DOM-change event from the page's MuppetPage_ interface is followed by evaluation of
        // the auth-complete script, which the next wait looks for.
        automation.call("MuppetPage_", "event", "domchange")
        until("the auth check") { automation.shadow.scripts.any { "document.cookie.includes('session=')" in it } }
        // Completion reported through the TransactAuth_ interface has to reach the Transact page
        // as sdk-user-authenticated.
        automation.call("TransactAuth_", "complete")
        page.awaitNative("sdk-user-authenticated")

        // The id n1 comes back in the finished event, which is how awaitNative pairs the two.
        page.handoff("""{"type":"native-navigate","id":"n1","payload":{"url":"${service.url}/accounts"}}""")
        page.awaitNative("sdk-native-navigate-finished", "n1")
        assertEquals("${service.url}/accounts", automation.shadow.lastLoadedUrl)
    }

    @Test
    fun storageHandoffsKeepTheValuesThePageGets() {
        FakeAndroidKeyStore.install() // as the start does: the encrypted store's key needs an AndroidKeyStore
        val page = launch().web<NavigableBrowserView>()
        page.handoff("""{"type":"storage-put","key":"progress","value":{"step":2}}""")
        // Each hand-off runs in its own coroutine, so the page asks until the put has landed.
        until("the stored value") {
            page.handoff("""{"type":"storage-get","key":"progress"}""")
            // A response without a value means the put had not landed yet; each pass sends a fresh
            // get until one carries the value.
            page.native("sdk-storage-response").any { it.has("value") }
        }
        // Earlier empty responses stay among the recorded scripts, so the first one with a value
        // is taken.
        val response = page.native("sdk-storage-response").first { it.has("value") }
        assertEquals("progress", response.getString("key"))
        assertEquals(2, response.getJSONObject("value").getInt("step"))
    }

    @Test
    fun tokenCarriesTheConfigAsWireValues() {
        val token = Config(
            publicToken = "pk", product = Config.Product.DEPOSIT, scope = Config.Scope.USER_LINK,
            tasks = listOf(Config.Task(Config.Product.SWITCH, operation = Config.Product.VERIFY), Config.Task(Config.Product.TAX)),
            handoff = listOf(Config.Handoff.EXIT_PROMPT),
            deeplink = Config.Deeplink(Config.Deeplink.DeeplinkStep.LOGIN_COMPANY, companyId = "c1"),
            search = Config.Search(tags = listOf(Config.Search.SearchTag.GIG_ECONOMY)),
            metadata = JSONObject().put("note", "?????>>>>>")
        ).encodeToken()
        // base64url without padding or line breaks, and an empty signature
        assertTrue(token, token.matches(Regex("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.")))
        // The empty signature is kept as a third, empty part by split; take(2) decodes only the
        // header and the payload.
        val (header, payload) = token.split('.').take(2).map { JSONObject(String(Base64.getUrlDecoder().decode(it))) }
        assertEquals("none", header.getString("alg"))
        assertEquals("deposit", payload.getString("product"))
        // No operation was given, and the payload carries the product as the operation: deposit
        // gives deposit.
        assertEquals("deposit", payload.getString("operation"))
        assertEquals("user-link", payload.getString("scope"))
        // A task without an operation leaves the key out, as the tax task shows.
        assertEquals("""[{"product":"switch","operation":"verify"},{"product":"tax"}]""", payload.getJSONArray("tasks").toString())
        assertEquals("""["exit-prompt"]""", payload.getJSONArray("handoff").toString())
        assertEquals("login-company", payload.getJSONObject("deeplink").getString("step"))
        assertEquals("""["gig-economy"]""", payload.getJSONObject("search").getJSONArray("tags").toString())
        assertEquals("?????>>>>>", payload.getJSONObject("metadata").getString("note"))
        assertTrue(payload.getBoolean("inSdk"))

        // With a token given, encodeToken returns it unchanged; the environment name is accepted
        // as SANDBOX in capitals but rejected as sandbox.
        assertEquals("given", Config(token = "given", environment = "SANDBOX").encodeToken())
        assertThrows(IllegalArgumentException::class.java) { Config(token = "given", environment = "sandbox") }
    }

    @Test
    fun malformedPageMessagesAndBroadcastsAreDropped() {
        val page = launch().web<NavigableBrowserView>()
        val dispatcher = page.shadow.bridges["TransactEvents"] as Dispatcher
        // Invalid JSON, an unknown event name and the enum's constant name CLOSE in place of its
        // wire name must each give no broadcast.
        dispatcher.postMessage("not json")
        dispatcher.postMessage("""{"name":"atomic-transact-unknown","payload":{}}""")
        dispatcher.postMessage("""{"name":"CLOSE","payload":{}}""")
        // A null payload leaves the key out of the message, since JSONObject.put with null removes
        // it; the finish still arrives with data {}.
        page.post("atomic-transact-finish", null)
        until("the finish broadcast") { events.got.isNotEmpty() }

        val action = Transact.getEventAction()
        // Direct deliveries with a foreign action, a wire name where the enum name is expected,
        // and data that is a JSON array are each dropped.
        events.onReceive(app, Intent("other.action").putExtra("type", "CLOSE"))
        events.onReceive(app, Intent(action).putExtra("type", "atomic-transact-close"))
        events.onReceive(app, Intent(action).putExtra("type", "CLOSE").putExtra("data", "[]"))
        // Only the earlier finish is recorded, and only once.
        assertEquals(listOf(EventType.FINISH to "{}"), events.got)
    }

    @Test
    fun relaunchKeepsOneReceiverAndATokenlessLaunchFinishes() {
        launch()
        // The second launch reuses the same receiver; the single data request below must be
        // recorded once.
        val page = launch().web<NavigableBrowserView>()
        page.post("atomic-transact-data-request", """{"fields":["account"]}""")
        until("the data request") { events.got.isNotEmpty() }
        assertEquals(listOf(EventType.DATA_REQUEST to """{"fields":["account"]}"""), events.got)

        // An Intent with no extras carries no config, and the activity is already finishing once
        // setup returns.
        val bare = Robolectric.buildActivity(TransactActivity::class.java, Intent(app, TransactActivity::class.java)).setup()
        assertTrue(bare.get().isFinishing)
    }

    @Test
    fun highRiskAuthKeepsToTheAllowListUntilALaterDefaultAuth() {
        val activity = launch()
        val page = activity.web<NavigableBrowserView>()
        val automation = activity.web<BrowserView>()
        fun auth(url: String, level: String) = page.handoff("""{"type":"auth-poll","startURL":"$url",
            "authIsCompleteEvaluatorScript":"return true","securityLevel":"$level"}""")

        // A high-risk start URL outside the allowed hosts gives an sdk-error of type
        // navigation-error naming that URL, and the automation view loads nothing.
        auth("https://login.evilatomicfi.com/", "high-risk")
        val error = page.awaitNative("sdk-error")
        assertEquals("navigation-error", error.getString("type"))
        assertEquals("https://login.evilatomicfi.com/", error.getJSONObject("data").getString("url"))
        assertNull(automation.shadow.lastLoadedUrl)

        // A high-risk URL on an allowed host loads, and a later default-level auth to the
        // service's own host loads as well.
        auth("https://login.atomicfi.com/", "high-risk")
        automation.loaded("https://login.atomicfi.com/")
        auth("${service.url}/login", "default")
        automation.loaded("${service.url}/login")
        automation.call("TransactAuth_", "complete")
        // Completing twice must still give a single sdk-user-authenticated, as the size check
        // shows.
        automation.call("TransactAuth_", "complete")
        page.awaitNative("sdk-user-authenticated")
        assertEquals(1, page.native("sdk-user-authenticated").size)
    }

    @Test
    fun networkRequestsShareTheSessionCookieAndReportFailures() {
        val page = launch().web<NavigableBrowserView>()
        fun request(id: String, method: String, url: String, data: String = "") = page.handoff("""{"type":"native-network-request",
            "id":"$id","payload":{"method":"$method","url":"$url","data":"$data","followRedirects":false}}""")

        // With followRedirects false, the login POST's 302 comes back as it is, and the cookie it
        // sets is sent with r2, whose body then names the user.
        request("r1", "POST", "${service.url}/login", "user=ann")
        assertEquals(302, page.awaitNative("native-network-response", "r1").getJSONObject("payload").getInt("status"))
        request("r2", "GET", "${service.url}/accounts")
        assertEquals("""{"user":"ann"}""", page.awaitNative("native-network-response", "r2").getJSONObject("payload").getString("data"))

        // A service closed at once leaves a URL with nothing listening, so r3 must report a
        // non-empty err.message.
        val closed = TransactService().apply { close() }.url
        request("r3", "GET", "$closed/accounts")
        val failed = page.awaitNative("native-network-response", "r3").getJSONObject("payload")
        assertTrue(failed.toString(), failed.getJSONObject("err").getString("message").isNotEmpty())
    }

    @Test
    fun userScriptsAreInjectedIntoFetchedPagesWithoutTheirCsp() {
        val activity = launch()
        val page = activity.web<NavigableBrowserView>()
        val automation = activity.web<BrowserView>()
        page.handoff("""{"type":"auth-poll","startURL":"${service.url}/login","authIsCompleteEvaluatorScript":"return false",
            "userScripts":["window.a = 1","window.b = 2"]}""")
        automation.loaded("${service.url}/login")

        // Calls the view client's interception as the WebView would for a main-frame request to
        // the login URL.
        fun fetch(method: String) = automation.shadow.webViewClient.shouldInterceptRequest(automation, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("${service.url}/login")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = method
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        val login = fetch("GET")!!
        // Each user script gets its own script tag, in the given order, placed just before
        // </head>.
        assertTrue(login.data.readBytes().decodeToString()
            .contains("<title>Sign in</title><script>window.a = 1</script><script>window.b = 2</script></head>"))
        // The CSP header must be absent under any letter case.
        assertFalse(login.responseHeaders.keys.any { it.equals("content-security-policy", true) })
        // A POST is not intercepted; a null result lets the WebView load the request itself.
        assertNull(fetch("POST"))
    }

    private companion object {
        /**
         * Group 1 is the event name between the single quotes, and group 2 is the rest of the line
         * before the closing brace; for example, "name: 'sdk-error', payload: {"type":"x"} }"
         * gives sdk-error and {"type":"x"}. MULTILINE lets $ match at each line end, so the
         * payload must fit on one line.
         */
        val NATIVE = Regex("""name: '([^']*)', payload: (.*) }$""", RegexOption.MULTILINE)
    }
}
