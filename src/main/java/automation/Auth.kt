/*
 * Drives an authentication flow inside a Page. start reads its settings from a JSON object, sets
 * up the page, registers listeners and navigates to the start URL. On each location or DOM change,
 * the page evaluates a caller-supplied completion script. A truthy result calls back through an
 * exposed JavaScript object into completeAuth, which runs once per start, removes the listeners
 * and emits USER_AUTHENTICATED on the transact scope.
 */
package automation

import android.webkit.JavascriptInterface
import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Page
import financial.atomic.transact.Transact
import kotlinx.coroutines.launch
import org.json.JSONObject

class Auth(val transact: Transact, private val automation: Automation, private val page: Page) {
    /**
     * Adding the instance hash code keeps the exposed object's name distinct per Auth instance, so
     * checkAction's script reaches this instance.
     */
    private val jsInterfaceName = "TransactAuth_${hashCode()}"
    /**
     * Lets repeated truthy checks emit USER_AUTHENTICATED only once; start resets it for each new
     * flow.
     */
    private var completeStarted = false
    private var startURL = ""
    private var isCompleteScript = ""

    /**
     * Wrapping the script in an async function lets it await; only a truthy result calls
     * complete(), so false, null or undefined leave the listeners in place.
     */
    private val checkAction: suspend (msg: Emitter.Event<Any>) -> Unit = {
        val script = """
        (() => {
            (async () => { $isCompleteScript })()
            .then((result) => !!result ? $jsInterfaceName.complete() : result)
        })()
        """
        val checkMessage = "check: $startURL ${page.url()}"
        page.evaluate(script)
    }

    private val bringToFrontAction: suspend (msg: Emitter.Event<Any>) -> Unit = { page.bringToFront() }

    private fun completeAuth() {
        if (!completeStarted) {
            completeStarted = true
            attachListeners()
            transact.getScope().launch {
                transact.emitEnum(Transact.EventType.USER_AUTHENTICATED)
            }
        }
    }

    suspend fun start(authParams: JSONObject, isModalAuth: Boolean) {
        startURL = authParams.getString("startURL")
        isCompleteScript = authParams.getString("authIsCompleteEvaluatorScript")
        val stayInBackground = authParams.optBoolean("runAuthInBackground", false)
        val securityLevel = authParams.optString("securityLevel")
        val userScripts = authParams.optJSONArray("userScripts")
        completeStarted = false
        val userAgent = authParams.optString("userAgent")
        if (userAgent != null) {
            page.setUserAgent(userAgent)
        }

        userScripts?.let {
            (0 until it.length()).forEach { i ->
                page.addScript(it.getString(i))
            }
        }

        // Only the high-risk level limits hosts to the automation allow list; any other or missing
        // level clears the limit.
        if (Transact.RiskLevel.HIGH_RISK.value == securityLevel) {
            page.setAllowedHosts(automation.hostAllowList)
        } else {
            page.clearAllowedHosts()
        }

        if (isModalAuth) {
            page.awaitBrowser()
        }

        if (!stayInBackground){
            page.once(Page.EventType.visible, bringToFrontAction)
        }

        page.exposeObject(
            jsInterfaceName,
            object {
                @JavascriptInterface
                fun complete() {
                    this@Auth.completeAuth()
                }
            })

        page.on(Page.EventType.locationchange, checkAction)
        page.on(Page.EventType.domchange, checkAction)

        page.once(Page.EventType.finished) {
            page.clearHistory()
        }

        page.goto(startURL)
    }

    /**
     * Removes the three listeners that start registers with on or once; the finished listener is
     * not removed here.
     */
    internal fun attachListeners() {
        page.unsubscribe(Page.EventType.visible, bringToFrontAction)
        page.unsubscribe(Page.EventType.locationchange, checkAction)
        page.unsubscribe(Page.EventType.domchange, checkAction)
    }
}
