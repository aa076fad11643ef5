/*
 * Hosts the Transact web flow inside an Android view and links it to the host app. Construction
 * fills in a theme from the system dark mode. Then, on the main thread, it refreshes automation,
 * registers one handler per incoming event type, loads the initialize URL with the dispatcher
 * exposed to page scripts, and shows the page. Storage, browser, page and automation are created
 * lazily in that dependency chain, so first access to any of them builds whatever it needs. The
 * companion launches TransactActivity with the config encoded as a token and manages the receiver
 * that hears events broadcast back out.
 */
package financial.atomic.transact

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import automation.Automation
import bridge.Dispatcher
import id.ClickEventHandler
import id.FirstEventHandler
import id.Storage
import financial.atomic.browser.NavigableBrowserView
import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Emitter.Event
import financial.atomic.muppet.Page
import financial.atomic.transact.activity.TransactActivity
import financial.atomic.transact.receiver.TransactBroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import theme.ThemeUtils
import browser.Browser
import webview.BrowserStorage

class Transact(private val context: Context, config: Config) : Emitter<JSONObject>() {

  private val tag = "Transact"
  /**
   * A config without a theme gets one whose dark flag follows the device's current dark mode; an
   * explicit theme is kept as given.
   */
  private val config = config.copy(
    theme = config.theme ?: Config.Theme(
      dark = ThemeUtils.isDarkMode(context)
    )
  )

  /**
   * Each constant pairs with the event name used between page and native code.
   */
  enum class EventType(val value: String) {
    CLOSE("atomic-transact-close"),
    FINISH("atomic-transact-finish"),
    INTERACTION("atomic-transact-interaction"),
    OPEN_URL("atomic-transact-open-url"),
    DATA_REQUEST("atomic-transact-data-request"),
    AUTOMATION_HANDOFF("atomic-transact-automation-handoff"),
    AUTH_POLL("auth-poll"),
    DISMISS("atomic-transact-dismiss"),
    DOM_POLL("dom-poll"),
    EVALUATE_ON_DEVICE("evaluate-on-device"),
    EVALUATE_RESPONSE("sdk-evaluate-response"),
    EXIT_AUTH("sdk-exit-auth"),
    LOG("sdk-log"),
    INTERNAL_LOG("internal-log"),
    INTERNAL_INTERCEPTED_REQUEST("internal-intercepted-request"),
    INTERCEPTED_REQUEST("sdk-intercepted-request"),
    NATIVE_EVENT("sdk-native-event"),
    NATIVE_NAVIGATE("native-navigate"),
    NATIVE_NAVIGATE_FINISHED("sdk-native-navigate-finished"),
    NATIVE_NETWORK_REQUEST("native-network-request"),
    NATIVE_NETWORK_RESPONSE("native-network-response"),
    NATIVE_HIDE("native-hide"),
    NATIVE_SHOW("native-show"),
    NETWORK_REQUEST_ON_DEVICE("network-request-on-device"),
    NETWORK_RESPONSE("sdk-network-response"),
    RR_WEB("rrweb-event"),
    RR_WEB_RESPONSE("sdk-rrweb-event"),
    SDK_ERROR("sdk-error"),
    STORAGE_GET("storage-get"),
    STORAGE_PUT("storage-put"),
    STORAGE_RESPONSE("sdk-storage-response"),
    UPDATE_URL("sdk-update-url"),
    UPDATE_DOM_STATE("sdk-update-dom-state"),
    USER_AUTHENTICATED("sdk-user-authenticated");

    companion object {
      /**
       * Linear search over all constants by wire value; e.g. "sdk-log" gives LOG, while "log"
       * throws IllegalArgumentException with no message.
       */
      fun fromValue(value: String): EventType = values().firstOrNull { it.value == value }
          ?: throw IllegalArgumentException()
    }
  }

  enum class ErrorType(val value: String) {
    NAVIGATION_ERROR("navigation-error"),
    SIGNATURE_ERROR("signature-error")
  }

  enum class RiskLevel(val value: String) {
    HIGH_RISK("high-risk"),
    DEFAULT("default")
  }

  private val storage: BrowserStorage by lazy {
    // Inside the lazy block an unqualified config would be the constructor parameter, so
    // this.config is named to use the theme-adjusted copy.
    BrowserStorage(context, "transact", this.config.webContentsDebuggingEnabled)
  }
  private val viewModel: Browser by lazy {
    storage.browser()
  }
  /**
   * Built on the browser from viewModel, so touching page also creates storage and the browser if
   * they do not exist yet.
   */
  internal val page: Page by lazy {
    viewModel.createPage(NavigableBrowserView(this))
  }
  private val automation: Automation by lazy {
    Automation(
      this,
      viewModel,
      clearCookies = this.config.clearCookies
    )
  }
  // A lazy private property gets a getter; its JVM name keeps it apart from getInteractionHandler().
  @get:JvmName("interactionHandlerLazy")
  private val interactionHandler: Storage by lazy {
    Storage(this)
  }
  private val dispatcher = Dispatcher(this)
  /**
   * Scope owning the coroutine started in init; release() cancels it, which also stops that
   * coroutine if it is still running.
   */
  private val scope = CoroutineScope(Dispatchers.Default)

  fun getContext(): Context {
    return context
  }

  fun getDispatcher(): Dispatcher {
    return dispatcher
  }

  fun getScope(): CoroutineScope {
    return scope
  }

  fun getInteractionHandler(): Storage {
    return interactionHandler
  }

  fun getView(): View {
    return viewModel.view()
  }

  init {
    // Steps run in order on the main thread, so handlers are registered before the page is loaded
    // and events raised while it starts find them.
    scope.launch(Dispatchers.Main) {
      automation.refresh()
      setupEvents()
      initializeSession(this@Transact.config)
      show()
    }
  }

  /**
   * Since page and automation are lazy, calling this before they were ever used creates them
   * first; the scope is cancelled last.
   */
  fun release() {
    page.cancelScope()
    automation.destroy()
    scope.cancel()
  }

  /**
   * The type is placed verbatim inside single quotes, and the payload is written as its JSON text,
   * which is also a JavaScript object literal; e.g. type "started" with an empty payload yields
   * detail: { name: 'started', payload: {} }.
   */
  fun dispatchNativeEvent(type: String, payload: JSONObject = JSONObject()) {
    val js = """
            document.body.dispatchEvent(
                new CustomEvent('${EventType.NATIVE_EVENT.value}', {
                    detail: { name: '${type}', payload: ${payload} }
                })
            )
        """
    // The evaluation result is discarded by the empty callback.
    page.evaluate(js) {}
  }

  internal suspend fun show() {
    automation.show()
    page.bringToFront()
  }

  internal fun sendBroadcastEvent(event: Event<JSONObject>) {
    val type = EventType.valueOf(event.type)

    val data = event.data

    // setPackage limits delivery to receivers in this app; the extras carry the wire type string
    // and the data as JSON text, "{}" when the event has none.
    val intent = Intent(EVENT_ACTION)
    intent.setPackage(context.applicationContext.packageName)

    intent.putExtra("type", event.type)
    intent.putExtra("data", (data ?: JSONObject()).toString())

    context.sendBroadcast(intent)
  }

  internal suspend fun dispatchPayload(payload: JSONObject) {
    automation.handoff(payload)
  }

  private suspend fun initializeSession(config: Config) {
    // LOCAL's service can be named by the system property (e.g. a stand-in on this machine).
    val origin = System.getProperty(LOCAL_URL_PROPERTY)?.takeIf { config.environment == Config.Environment.LOCAL }
    // The URL is the origin, then "/initialize/", then the encoded token of the adjusted config,
    // which includes the theme.
    val url = (origin ?: config.environment.url) + "/initialize/" + config.encodeToken()

    // Scripts and DOM storage are switched on and the dispatcher is exposed as TransactEvents
    // before goto, so the loaded page can call it.
    page.setDomStorageEnabled(true)
    page.setJavaScriptEnabled(true)
    page.exposeObject("TransactEvents", dispatcher)
    page.register(Page.EventType.started, false) {
      dispatchNativeEvent("started")
    }
    page.goto(url)
  }

  private suspend fun setupEvents() {
    register(EventType.UPDATE_URL, false, UpdateUrlHandler(this))
    register(EventType.AUTOMATION_HANDOFF, false, FirstEventHandler(this)::invoke)
    register(EventType.USER_AUTHENTICATED, false, UserAuthenticatedHandler(this))
    register(EventType.EVALUATE_RESPONSE, false, EvaluateResponseHandler(this))
    register(EventType.NETWORK_RESPONSE, false, NetworkResponseHandler(this))
    register(EventType.NATIVE_NAVIGATE_FINISHED, false, NativeNavigateFinishedHandler(this))
    register(EventType.NATIVE_NETWORK_RESPONSE, false, NativeNetworkResponseHandler(this))
    register(EventType.NATIVE_SHOW, false, NativeShowHandler(this))
    // Re-sends the hide event's data to the page as a native event; an event without data is
    // dropped.
    register(EventType.NATIVE_HIDE, false) { event ->
      event.data?.let {
        dispatchNativeEvent(EventType.NATIVE_HIDE.value, it)
      }
    }
    register(EventType.UPDATE_DOM_STATE, false, UpdateDomStateHandler(this))
    register(EventType.RR_WEB, false, RrWebResponseHandler(this))
    register(EventType.INTERNAL_INTERCEPTED_REQUEST, false, InterceptedRequestHandler(this))
    register(EventType.INTERNAL_LOG, false, LogEventHandler(this))
    register(EventType.STORAGE_RESPONSE, false, StorageResponseHandler(this))
    register(EventType.INTERACTION, false, ClickEventHandler(this)::invoke)
    register(EventType.SDK_ERROR, false, SdkErrorHandler(this))
    // Besides the interactions ClickEventHandler relays, only these four event types leave the
    // view, as app-local broadcasts.
    register(EventType.CLOSE, false, ::sendBroadcastEvent)
    register(EventType.FINISH, false, ::sendBroadcastEvent)
    register(EventType.OPEN_URL, false, ::sendBroadcastEvent)
    register(EventType.DATA_REQUEST, false, ::sendBroadcastEvent)
  }

  companion object {
    private const val EVENT_ACTION = "financial.atomic.transact.EVENT"
    const val LOCAL_URL_PROPERTY = "financial.atomic.transact.local.url"
    fun getEventAction(): String = EVENT_ACTION
    /**
     * Same as launchActivity with the config's environment replaced and no receiver or extra
     * flags.
     */
    fun startWithEnvironment(context: Context, config: Config, environment: Config.Environment) {
      launchActivity(context, config.copy(environment = environment))
    }

    fun launchActivity(
      context: Context,
      config: Config,
      receiver: TransactBroadcastReceiver? = null,
      flags: Int = 0
    ) {
      // Fallback theme used only when the config carries none.
      val theme = Config.Theme(dark = ThemeUtils.isDarkMode(context))

      // Unregistering first keeps a receiver that is passed again from being registered twice.
      receiver?.let {
        unregisterReceiver(context, it)
        registerReceiver(context, it)
      }

      val intent = Intent(context, TransactActivity::class.java)
      // Caller flags are OR-ed into the intent's existing flags.
      intent.flags = intent.flags or flags
      // The environment name and clearCookies travel as separate extras next to the token.
      intent.putExtra("environment", config.environment.name)
      intent.putExtra("token", config.copy(theme = config.theme ?: theme).encodeToken())
      intent.putExtra("clearCookies", config.clearCookies)

      val options = ActivityOptionsCompat.makeCustomAnimation(
        context,
        android.R.anim.fade_in,
        android.R.anim.fade_out
      )
      context.startActivity(intent, options.toBundle())
    }

    fun registerReceiver(context: Context, receiver: TransactBroadcastReceiver) {
      // RECEIVER_NOT_EXPORTED exists only from API 33; with it, apps outside this one cannot
      // deliver to the receiver.
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(
          receiver,
          IntentFilter(getEventAction()),
          Context.RECEIVER_NOT_EXPORTED
        )
      } else {
        context.registerReceiver(receiver, IntentFilter(getEventAction()))
      }
    }

    fun unregisterReceiver(context: Context, receiver: TransactBroadcastReceiver) {
      // Android throws IllegalArgumentException for a receiver that is not registered; swallowing
      // it lets callers unregister without checking first.
      try {
        context.unregisterReceiver(receiver)
      } catch (_: IllegalArgumentException) {}
    }
  }
}
