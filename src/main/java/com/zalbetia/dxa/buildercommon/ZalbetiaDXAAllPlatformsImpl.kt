/*
 * Implements the public SDK surface by turning most calls into work on the shared sdkSession
 * coroutine scope. Each call is gated by the user's analytics consent from configService, and
 * event-style calls are also gated by the consent of the first known screen. Startup runs through
 * initialize, which loads the remote config, chooses startSdk or stopSdk from its blocked-version
 * lists, and then starts listening for later config through listenDeferredSdkConfig. startSdk and
 * stopSdk flip coreSdk.running and set up or tear down session data, orientation listening, error
 * tracking and background work. The sampling methods write session flags into samplingDataSource
 * and then rerun validateSampling.
 */
package com.zalbetia.dxa.buildercommon

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.work.WorkManager
import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.enums.Currency
import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingType
import com.zalbetia.dxa.common.enums.ScreenType
import com.zalbetia.dxa.common.extensions.acceptAnalytics
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.logic.providers.AppVersionProvider
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.data.models.CustomDimensionBoolean
import com.zalbetia.dxa.core.data.models.CustomDimensionDouble
import com.zalbetia.dxa.core.data.models.CustomDimensionInt
import com.zalbetia.dxa.core.data.models.CustomDimensionString
import com.zalbetia.dxa.core.device.DeviceOrientation
import com.zalbetia.dxa.core.features.FeatureCustomDimension
import com.zalbetia.dxa.core.features.FeatureErrorAnalytics
import com.zalbetia.dxa.core.features.FeatureGoal
import com.zalbetia.dxa.core.features.FeatureHttpError
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.DXALifecycleObserver
import com.zalbetia.dxa.core.observers.InitializeGlobalListeners
import com.zalbetia.dxa.core.observers.LocalLeadId
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.sampling.SetRetention
import com.zalbetia.dxa.core.sampling.ValidateSampling
import com.zalbetia.dxa.core.screen.DisableScreenConsent
import com.zalbetia.dxa.core.screen.ScreenTracking
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import com.zalbetia.dxa.core.session.CreateSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

internal open class ZalbetiaDXAAllPlatformsImpl(
  val localLeadId: LocalLeadId,
  val createSession: CreateSession,
  val featureErrorAnalytics: FeatureErrorAnalytics,
  val initializeGlobalListeners: InitializeGlobalListeners,
  val sdkSession: CoroutineScope,
  val coreSdk: DXASdkCore,
  val sessionDataSource: SessionDataSource,
  val featureCustomDimension: FeatureCustomDimension,
  val featureGoal: FeatureGoal,
  val featureHttpError: FeatureHttpError,
  val samplingDataSource: SamplingMemoryDataSource,
  val validateSampling: ValidateSampling,
  val disableScreenConsent: DisableScreenConsent,
  val screenInfoDataSource: ScreenInfoDataSource,
  val validateScreenConsents: ValidateScreenConsents,
  val configService: ConfigService,
  val appVersionProvider: AppVersionProvider,
  val activityProvider: ActivityProvider,
  val featureSessionReplay: FeatureSessionReplay,
  val dxaLifecycleObserver: DXALifecycleObserver,
  val deviceOrientation: DeviceOrientation,
  private val logService: LogService,
  private val workManager: WorkManager,
  private val screenTracking: ScreenTracking,
  private val setRetention: SetRetention,
) : ZalbetiaDXAAllPlatforms {

  /**
   * Holds the deferred-config listener launched at the end of initialize; it stays null until the
   * first config load has finished and the start or stop path has been chosen.
   */
  private var configListenerJob: Job? = null

  init {
    // Launched rather than called directly, so construction never waits on the logger.
    sdkSession.launch { logService.logger.log("init method called.") }
  }

  override fun disableAnalyticsAndRecordingOnThisScreen() {
    // Runs asynchronously on sdkSession, so the screen is disabled some time after this method
    // returns.
    sdkSession.launch { DisableScreenAnalyticsAndRecording("", this@ZalbetiaDXAAllPlatformsImpl).run() }
  }

  override fun disableRecordingOnThisScreen() {
    sdkSession.launch { disableRecording("", this@ZalbetiaDXAAllPlatformsImpl) }
  }

  /**
   * Computed on every read: with analytics consent it builds an id from the current session, e.g.
   * propertyId 42 and localSessionId "abc" give "di-42-abc", and appends it to the portal path;
   * without consent it returns the empty screenId value.
   */
  override val sessionUrl: String get() {
    val screenId = ""
    val propertyId: Long
    val sessionId: String
    return if (configService.currentConfig.userConsents.acceptAnalytics()) {
      sessionDataSource.get().let {
        propertyId = it.propertyId
        sessionId = it.localSessionId
      }
      val id = "di-$propertyId-$sessionId"
      "https://portal.analytics.example/Sessions/View/$id"
    } else {
      screenId
    }
  }

  override fun disableAnalyticsAndRecordingOnThisScreen(name: String) {
    sdkSession.launch { DisableScreenAnalyticsAndRecording(name, this@ZalbetiaDXAAllPlatformsImpl).run() }
  }

  override fun disableRecordingOnThisScreen(name: String) {
    sdkSession.launch { disableRecording(name, this@ZalbetiaDXAAllPlatformsImpl) }
  }

  // Name of the deepest visible fragment, or of the activity when there is none
  internal fun getScreenName(activity: Activity): String {
    // simpleName of the chosen class is the result, so two classes with the same simple name in
    // different packages give the same screen name.
    val screenClass =
      when (activity) {
        is FragmentActivity -> {
          val fragments = activity.supportFragmentManager.fragments
          // Example: fragments [A, B], where B hosts child C and C has no children, resolves to C;
          // when the manager has no fragments the search yields null and the activity class is
          // used.
          findDeepestFragment(fragments, fragments.lastOrNull())?.javaClass ?: activity.javaClass
        }
        // Any other activity is named by its own class.
        else -> activity.javaClass
      }
    return screenClass.simpleName
  }

  override fun enableSessionForAnalytics(enabled: Boolean) {
    // Does nothing when the customer has forced analytics, so the flags set by that choice stay as
    // they are.
    if (!samplingDataSource.customerForcedAnalytics()) {
      // A null flag stands for disabled: both the EXPERIENCE and ANALYSIS flags get APP_IN_SAMPLE
      // when enabled and APP_OUT_OFF_SAMPLE otherwise.
      val appInSampleFlag = if (enabled) SamplingFlag.APP_IN_SAMPLE else null
      samplingDataSource.updateSessionFlag(SamplingType.EXPERIENCE, appInSampleFlag ?: SamplingFlag.APP_OUT_OFF_SAMPLE)
      samplingDataSource.updateSessionFlag(SamplingType.ANALYSIS, appInSampleFlag ?: SamplingFlag.APP_OUT_OFF_SAMPLE)
      // Runs after both flags are written, so validation sees the complete new state.
      validateSampling()
      // Turning analytics off also turns recording off; enableSessionForRecording(false) does not
      // call back here, so the pair of calls ends after one round.
      if (!enabled) {
        enableSessionForRecording(false)
      }
    }
  }

  override fun enableSessionForRecording(enabled: Boolean) {
    // Skipped entirely when the customer has forced recording.
    if (!samplingDataSource.customerForcedRecording()) {
      val appInSampleFlag = if (enabled) SamplingFlag.APP_IN_SAMPLE else null
      samplingDataSource.updateSessionFlag(SamplingType.REPLAY, appInSampleFlag ?: SamplingFlag.APP_OUT_OFF_SAMPLE)
      validateSampling()
      // Recording on implies analytics on; enableSessionForAnalytics(true) does not call back into
      // recording, so the two methods cannot loop.
      if (enabled) {
        enableSessionForAnalytics(true)
      }
    }
  }

  override val sessionId: String get() {
    // Without analytics consent the session id is withheld and an empty string is returned.
    return if (configService.currentConfig.userConsents.acceptAnalytics()) {
      sessionDataSource.get().localSessionId
    } else ""
  }

  override val webViewParams: String get() =
    runBlocking(coreSdk.dispatchers.io) {
      // Without consent, or when the SDK is not running, the result is empty and no lead id is
      // looked up.
      if (!configService.currentConfig.userConsents.acceptAnalytics() || !coreSdk.running) {
        return@runBlocking ""
      }
      // withTimeoutOrNull gives up after 1000 ms; a timeout or a null from get both yield an empty
      // result instead of a query string.
      val localLeadById = withTimeoutOrNull(1000) { localLeadId.get() } ?: return@runBlocking ""
      "da_sid=${sessionDataSource.get().localSessionId}&da_lid=$localLeadById&da_from_native=1"
    }

  /**
   * The app version is checked against both Android and Flutter app lists, and the SDK version
   * against both SDK lists; any match means the SDK must stop.
   */
  internal fun shouldSdkStop(sdkConfig: SdkConfig, appVersion: String, sdkVersion: String): Boolean =
    sdkConfig.vcBlockedAndroidAppVersions.contains(appVersion) ||
      sdkConfig.vcBlockedAndroidSDKVersions.contains(sdkVersion) ||
      sdkConfig.vcBlockedFlutterSDKVersions.contains(sdkVersion) ||
      sdkConfig.vcBlockedFlutterAppVersions.contains(appVersion)

  /**
   * Returns the launched Job at once; inside it, configService.initialize is awaited, then the
   * chosen start or stop path runs before the config listener is wired.
   */
  internal fun initialize(dxaConfig: DXAConfig, platform: Multiplatform) =
    sdkSession.launch {
      val appVersion = appVersionProvider.version
      logService.logger.log(
        "initialize method called with customer ${dxaConfig.customer} and consent ${dxaConfig.customerConsent} and appVersion: $appVersion and sdkVersion:${platform.version}"
      )
      val sdkConfig =
        configService.initialize(
          dxaConfig.accountId,
          dxaConfig.propertyId,
          dxaConfig.customerConsent,
        )
      // Same four checks as shouldSdkStop: a match of the app version or of the platform's SDK
      // version in any list stops the SDK, e.g. an appVersion listed only in
      // vcBlockedFlutterAppVersions still blocks.
      if (
        sdkConfig.vcBlockedAndroidAppVersions.contains(appVersion) ||
          sdkConfig.vcBlockedAndroidSDKVersions.contains(platform.version) ||
          sdkConfig.vcBlockedFlutterSDKVersions.contains(platform.version) ||
          sdkConfig.vcBlockedFlutterAppVersions.contains(appVersion)
      ) {
        coreSdk.logger.log("⚙️ Blocked version!. Stopping sdk initialization until new config.")
        // stopSdk only schedules teardown on the ui dispatcher, so this coroutine reaches the
        // listener line before teardown has finished.
        stopSdk()
      } else {
        coreSdk.logger.log("⚙️ SDK is enabled, starting...")
        // startSdk suspends until session creation and listener setup have joined, so the listener
        // starts after a complete startup.
        startSdk(dxaConfig, platform)
      }
      // Assigned in both branches, only after the start or stop decision has run.
      configListenerJob = listenDeferredSdkConfig(dxaConfig, appVersion, platform)
    }

  private fun listenDeferredSdkConfig(dxaConfig: DXAConfig, appVersion: String, platform: Multiplatform): Job =
    sdkSession.launch {
      // Fully qualified so it calls the package-level function of the same name instead of
      // recursing into this private method.
      com.zalbetia.dxa.buildercommon.listenDeferredSdkConfig(this@ZalbetiaDXAAllPlatformsImpl, appVersion, platform, dxaConfig)
    }

  override fun onSessionUrlReceived(callback: (url: String) -> Unit) {
    // Each call adds another collector on sdkSession; collect keeps running for as long as the
    // session flow emits, so callbacks continue for later sessions.
    sdkSession.launch {
      sessionDataSource
        .getSessionFlow()
        .distinctUntilChangedBy { it.localSessionId }
        .map { session -> "di-${session.propertyId}-${session.localSessionId}" }
        .mapNotNull { id ->
          val sessionId: String? = null
          // Consent is read per emission; without it the value becomes null, mapNotNull drops it,
          // and the callback is skipped for that session.
          if (configService.currentConfig.userConsents.acceptAnalytics()) {
            "https://portal.analytics.example/Sessions/View/$id"
          } else sessionId
        }
        .onEach { url -> callback(url) }
        .collect()
    }
  }

  override fun sendCustomDimension(dimension: String, value: Int) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      // Uses the first key of the screen map, or 0L when the map is empty, as the screen whose
      // consent is checked.
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      // Both the global analytics consent and the per-screen consent must hold, otherwise the
      // dimension is dropped without any log line.
      if (
        configService.currentConfig.userConsents.acceptAnalytics() &&
          validateScreenConsents.acceptAnalyticsForScreen(screenId)
      ) {
        coreSdk.logger.log("sendCustomDimension method called.")
        // The overloads differ only in the wrapper type built from the value.
        featureCustomDimension.sendCustomDimension(CustomDimensionInt(dimension, value))
      }
    }
  }

  override fun sendCustomDimension(dimension: String, value: Double) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      if (
        configService.currentConfig.userConsents.acceptAnalytics() &&
          validateScreenConsents.acceptAnalyticsForScreen(screenId)
      ) {
        coreSdk.logger.log("sendCustomDimension method called.")
        featureCustomDimension.sendCustomDimension(CustomDimensionDouble(dimension, value))
      }
    }
  }

  override fun sendCustomDimension(dimension: String, value: String) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      if (
        configService.currentConfig.userConsents.acceptAnalytics() &&
          validateScreenConsents.acceptAnalyticsForScreen(screenId)
      ) {
        coreSdk.logger.log("sendCustomDimension method called.")
        featureCustomDimension.sendCustomDimension(CustomDimensionString(dimension, value))
      }
    }
  }

  override fun sendCustomDimension(dimension: String, value: Boolean) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      if (
        configService.currentConfig.userConsents.acceptAnalytics() &&
          validateScreenConsents.acceptAnalyticsForScreen(screenId)
      ) {
        coreSdk.logger.log("sendCustomDimension method called.")
        featureCustomDimension.sendCustomDimension(CustomDimensionBoolean(dimension, value))
      }
    }
  }

  override fun sendDataOverWifiOnly() {
    // Runs synchronously and only with analytics consent; without it the stored connectivity type
    // is left unchanged.
    if (configService.currentConfig.userConsents.acceptAnalytics()) {
      sessionDataSource.put(connectivityType = ConnectivityType.WIFI)
    }
  }

  override fun sendGoal(goalName: String) {
    // The shorter overloads default to value 0.0 and Currency.EMPTY and share the gating below.
    sendGoal(goalName, 0.0, Currency.EMPTY)
  }

  override fun sendGoal(goalName: String, value: Double) {
    sendGoal(goalName, value, Currency.EMPTY)
  }

  override fun sendGoal(goalName: String, value: Double, currency: Currency) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      if (
        configService.currentConfig.userConsents.acceptAnalytics() &&
          validateScreenConsents.acceptAnalyticsForScreen(screenId)
      ) {
        coreSdk.logger.log("sendGoal method called.")
        featureGoal.sendGoalInformation(goalName, value, currency)
      }
    }
  }

  override fun sendHttpError(code: Int) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      val screenId = screenInfoDataSource.get().keys.firstOrNull() ?: 0L
      // The checks run in the reverse order of the other senders, so the screen consent is looked
      // up even when global consent is off; the outcome is the same.
      if (
        validateScreenConsents.acceptAnalyticsForScreen(screenId) &&
          configService.currentConfig.userConsents.acceptAnalytics()
      ) {
        coreSdk.logger.log("sendHttpError method called.")
        featureHttpError.sendHttpErrorInformation(code)
      }
    }
  }

  override fun setConsent(type: CustomerConsentType) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      // Stored before the check below, which reads currentConfig to decide between starting and
      // stopping tracking.
      configService.setUserConsents(type)
      if (configService.currentConfig.userConsents.acceptAnalytics()) {
        featureErrorAnalytics.startTracking()
        deviceOrientation.listen()
      } else {
        featureErrorAnalytics.stopTracking()
        deviceOrientation.stopListen()
      }
      // Called in both branches, after tracking and orientation listening have been switched on or
      // off.
      initializeGlobalListeners()
    }
  }

  override fun setMaskingColor(hexadecimalColor: String) {
    // Passed straight to configService, with no format check here.
    configService.setMaskingColor(hexadecimalColor)
  }

  override fun setRetention(enabled: Boolean) {
    // Only the first enabled call does work, because isSetRetentionCalled is set before anything
    // else and later enabled calls fall through.
    if (enabled && setRetention.isSetRetentionCalled.not()) {
      setRetention.updateSetRetentionIsCalled()
      // The screen captured now is the one whose upload triggers retention; screens opened later
      // never match.
      val currentScreen = screenInfoDataSource.getLast()
      logService.logger.log("SetRetention currentScreen $currentScreen")
      // Enabling recording here also enables analytics through enableSessionForRecording.
      enableSessionForRecording(true)
      // Collected in a new CoroutineScope on the io dispatcher rather than in sdkSession, so this
      // collection does not share that scope's lifetime.
      screenInfoDataSource
        .getScreenUploadedFlow()
        .onEach { uploadingScreen ->
          logService.logger.log("SetRetention uploadingScreen $uploadingScreen")
          // Fires only when the captured screen has a known type, the uploaded screen has the same
          // id, and its upload has completed; with an UNDEFINED captured screen it never fires.
          if (
            currentScreen.type != ScreenType.UNDEFINED &&
              uploadingScreen.id == currentScreen.id &&
              uploadingScreen.uploaded
          ) {
            logService.logger.log("SetRetention method called for $uploadingScreen")
            setRetention.invoke()
          }
        }
        .launchIn(CoroutineScope(coreSdk.dispatchers.io))
    } else if (!enabled) {
      // Disabling turns analytics off, which in turn turns recording off; isSetRetentionCalled is
      // not reset.
      enableSessionForAnalytics(false)
    }
  }

  open suspend fun startSdk(dxaConfig: DXAConfig, platform: Multiplatform) {
    // An SDK that is already running is only logged; the rest of startup still runs.
    if (coreSdk.running) {
      coreSdk.logger.log("Sdk is already initialized!")
    }
    coreSdk.running = true
    // mobileDataEnabled chooses MOBILE, otherwise WIFI, as the connectivity type stored with the
    // session.
    val type =
      if (dxaConfig.mobileDataEnabled) ConnectivityType.MOBILE else ConnectivityType.WIFI
    val customer = dxaConfig.customer
    sessionDataSource.put(
      customer.accountId,
      customer.propertyId,
      customer.sessionId,
      platform,
      type,
      dxaConfig.manualTrackingEnabled
    )
    val job =
      sdkSession.launch(coreSdk.dispatchers.io) {
        coreSdk.realmRepository.saveCustomer(dxaConfig.customer)
        // The lead id is created before the session so createSession can receive it.
        val leadId = localLeadId.create()
        createSession.invoke(dxaConfig.customer, platform, leadId)
      }
    // Waits for the customer save and session creation before the consent-dependent orientation
    // listener starts.
    job.join()
    if (configService.currentConfig.userConsents.acceptAnalytics()) {
      deviceOrientation.listen()
    }
    val job1 =
      sdkSession.launch {
        featureErrorAnalytics.startTracking()
        initializeGlobalListeners()
      }
    // Joined so startSdk, and thus the initialize coroutine, finishes only after error tracking
    // and the global listeners are set up.
    job1.join()
  }

  open fun stopSdk() {
    // Logged on the caller's thread; the teardown itself runs later on the ui dispatcher.
    coreSdk.logger.log("⚙️ Stopping SDK!")
    sdkSession.launch(coreSdk.dispatchers.ui) {
      // running is cleared first, so webViewParams returns an empty string from this point on.
      coreSdk.running = false
      deviceOrientation.stopListen()
      coreSdk.disableDxaLifecycleListener(dxaLifecycleObserver)
      // Reads localSessionId before sessionDataSource.clean() below runs.
      coreSdk.realmRepository.removeSession(sessionDataSource.get().localSessionId)
      featureErrorAnalytics.stopTracking()
      sessionDataSource.clean()
      screenTracking.stopMonitorJobs()
      // Cancels all WorkManager work tagged DXA_WORK.
      workManager.cancelAllWorkByTag("DXA_WORK")
      // Runs last, after every other teardown step.
      logService.disable()
    }
  }

  private companion object {
    /**
     * Descends through the last fragment of each level until a fragment has no children; fragment
     * is the candidate from the level above and is returned once list is empty. Example: [A, B],
     * where B holds [C] and C holds none, gives C, while an empty top-level list with a null
     * candidate gives null.
     */
    fun findDeepestFragment(list: List<Fragment>, fragment: Fragment?): Fragment? {
      return if (list.isNotEmpty()) {
        val last = list.lastOrNull()
        if (last != null) {
          val newList = last.childFragmentManager.fragments
          findDeepestFragment(newList, last)
        } else {
          null
        }
      } else {
        fragment
      }
    }
  }

}
