/*
 * Adds the Android-specific layer on top of the shared all-platforms SDK implementation. It
 * registers an activity lifecycle listener when analytics consent is given and manual tracking is
 * off, and unregisters it when consent is withdrawn or the SDK stops. It also routes form
 * analytics, manual screen start and stop, view-change listening and masking to their feature
 * objects. Most public calls launch a coroutine on sdkSession and check the consents in
 * configService's current config before delegating. The tracking mode is read from the session
 * config held in sessionDataSource, and the last tracked screen comes from screenInfoDataSource
 * and lastActivityDataSource.
 */
package com.zalbetia.dxa.buildercommon

import android.app.Activity
import android.view.View

import androidx.work.WorkManager

import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import com.zalbetia.dxa.common.enums.FormTrackingType
import com.zalbetia.dxa.common.extensions.acceptAnalytics
import com.zalbetia.dxa.common.extensions.acceptAnalyticsAndRecording
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.logic.providers.AppVersionProvider
import com.zalbetia.dxa.common.internal.logic.providers.ApplicationProvider
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.device.DeviceOrientation
import com.zalbetia.dxa.core.features.FeatureCustomDimension
import com.zalbetia.dxa.core.features.FeatureErrorAnalytics
import com.zalbetia.dxa.core.features.FeatureFormAnalytics
import com.zalbetia.dxa.core.features.FeatureGoal
import com.zalbetia.dxa.core.features.FeatureHttpError
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.ActivityLifecycleListener
import com.zalbetia.dxa.core.observers.DXALifecycleObserver
import com.zalbetia.dxa.core.observers.InitializeGlobalListeners
import com.zalbetia.dxa.core.observers.LocalLeadId
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.sampling.SetRetention
import com.zalbetia.dxa.core.sampling.ValidateSampling
import com.zalbetia.dxa.core.screen.ActivityScreenTracking
import com.zalbetia.dxa.core.screen.DisableScreenConsent
import com.zalbetia.dxa.core.screen.LastActivityDataSource
import com.zalbetia.dxa.core.screen.ScreenTracking
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import com.zalbetia.dxa.core.session.CreateSession

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


/**
 * Only the five Android-exclusive dependencies are stored as private properties here. All the
 * other parameters go to ZalbetiaDXAAllPlatformsImpl, and the methods below reach names such as
 * coreSdk and sessionDataSource through members of that class.
 */
internal class ZalbetiaDXAImpl(
    featureCustomDimension: FeatureCustomDimension,
    featureErrorAnalytics: FeatureErrorAnalytics,
    featureGoal: FeatureGoal,
    featureHttpError: FeatureHttpError,
    initializeGlobalListeners: InitializeGlobalListeners,
    samplingDataSource: SamplingMemoryDataSource,
    validateSampling: ValidateSampling,
    localLeadId: LocalLeadId,
    createSession: CreateSession,
    validateScreenConsents: ValidateScreenConsents,
    disableScreenConsent: DisableScreenConsent,
    appVersionProvider: AppVersionProvider,
    sdkSession: CoroutineScope,
    coreSdk: DXASdkCore,
    sessionDataSource: SessionDataSource,
    screenInfoDataSource: ScreenInfoDataSource,
    configService: ConfigService,
    activityProvider: ActivityProvider,
    featureSessionReplay: FeatureSessionReplay,
    deviceOrientation: DeviceOrientation,
    dxaLifecycleObserver: DXALifecycleObserver,
    logService: LogService,
    workManager: WorkManager,
    screenTracking: ScreenTracking,
    setRetention: SetRetention,
    // Android exclusives
    private val featureFormAnalytics: FeatureFormAnalytics,
    private val activityLifecycleListener: ActivityLifecycleListener,
    private val activityScreenTracking: ActivityScreenTracking,
    private val lastActivityDataSource: LastActivityDataSource,
    private val applicationProvider: ApplicationProvider
) : ZalbetiaDXAAllPlatformsImpl(
    localLeadId,
    createSession,
    featureErrorAnalytics,
    initializeGlobalListeners,
    sdkSession,
    coreSdk,
    sessionDataSource,
    featureCustomDimension,
    featureGoal,
    featureHttpError,
    samplingDataSource,
    validateSampling,
    disableScreenConsent,
    screenInfoDataSource,
    validateScreenConsents,
    configService,
    appVersionProvider,
    activityProvider,
    featureSessionReplay,
    dxaLifecycleObserver,
    deviceOrientation,
    logService,
    workManager,
    screenTracking,
    setRetention
), ZalbetiaDXA {
    init {
        // The log call runs inside a launched coroutine, so the message may appear after the
        // constructor has already returned.
        sdkSession.launch {
            logService.logger.log("init method called.")
        }
    }

    // The base start runs first. The listener is then registered only if three things hold: the
    // config accepts analytics, automatic tracking is in use, and coreSdk does not report running.
    // The running flag is read after super.startSdk has returned.
    override suspend fun startSdk(dxaConfig: DXAConfig, platform: Multiplatform) {
        super.startSdk(dxaConfig, platform)
        if (dxaConfig.customerConsent.acceptAnalytics()) {
            if (!dxaConfig.manualTrackingEnabled) {
                if (!coreSdk.running) {
                    applicationProvider.application?.registerActivityLifecycleCallbacks(
                        activityLifecycleListener
                    )
                }
            }
        } else {
            // Without analytics consent, no lifecycle listener is attached, so no activity is
            // tracked automatically.
            coreSdk.logger.log("init: No consents. nothing to do.")
        }
    }

    // Registration happens synchronously, before the work is handed to the two-argument overload
    // with a default Multiplatform(). Unlike startSdk, this path does not check coreSdk.running.
    override fun initialize(dxaConfig: DXAConfig) {
        if (dxaConfig.customerConsent.acceptAnalytics()) {
            if (!dxaConfig.manualTrackingEnabled) {
                applicationProvider.application?.registerActivityLifecycleCallbacks(activityLifecycleListener)
            }
        }
        initialize(dxaConfig, Multiplatform())
    }

    override fun setConsent(type: CustomerConsentType) {
        // The base class applies the consent first. The tracking mode is then read from the config
        // held in sessionDataSource, not from a parameter.
        super.setConsent(type)
        val dxaConfig = sessionDataSource.get()
        if (!dxaConfig.manualTrackingEnabled) {
            when (type) {
                // Withdrawing all consent detaches the listener, so later activity changes are no
                // longer tracked automatically.
                CustomerConsentType.NONE -> {
                    applicationProvider.application?.unregisterActivityLifecycleCallbacks(
                        activityLifecycleListener
                    )
                }
                CustomerConsentType.ANALYTICS, CustomerConsentType.ANALYTICS_AND_RECORDING -> {
                    // The listener is unregistered before it is registered again. Repeated consent
                    // calls therefore leave at most one registration, rather than adding the same
                    // listener to the Application's callback list twice.
                    applicationProvider.application?.unregisterActivityLifecycleCallbacks(
                        activityLifecycleListener
                    )
                    applicationProvider.application?.registerActivityLifecycleCallbacks(
                        activityLifecycleListener
                    )
                }
                else -> {
                    // Ignore
                }
            }
        }
    }

    override fun startFormTracking(type: FormTrackingType, forms: List<String>) {
        // The consent check runs inside the coroutine. It uses the config that is current when the
        // coroutine executes, not when the call was made. Without analytics consent, the call is
        // dropped silently.
        sdkSession.launch {
            // Only send form tracking if user consents are enabled
            if (configService.currentConfig.userConsents.acceptAnalytics()) {
                coreSdk.logger.log("startFormTracking method called -> form tracking type: $type | forms: $forms")
                featureFormAnalytics.startTracking(type, forms)
            }
        }
    }

    // The View itself is passed through to the form feature along with the error text. The consent
    // gating is the same as for startFormTracking.
    override fun sendFormError(error: String, selector: View) {
        sdkSession.launch {
            // Only send form error if user consents are enabled
            if (configService.currentConfig.userConsents.acceptAnalytics()) {
                coreSdk.logger.log("sendFormError method called.")
                featureFormAnalytics.sendFormError(error, selector)
            }
        }
    }

    override fun sendFormSubmission() {
        sdkSession.launch {
            // Only send form submission if user consents are enabled
            if (configService.currentConfig.userConsents.acceptAnalytics()) {
                coreSdk.logger.log("sendFormSubmission method called.")
                featureFormAnalytics.sendFormSubmission()
            }
        }
    }

    // This overload names the element that triggered the submission; otherwise it behaves like the
    // no-argument version.
    override fun sendFormSubmission(triggerElementSelector: String) {
        sdkSession.launch {
            // Only send form submission if user consents are enabled
            if (configService.currentConfig.userConsents.acceptAnalytics()) {
                coreSdk.logger.log("sendFormSubmission method called.")
                featureFormAnalytics.sendFormSubmission(triggerElementSelector)
            }
        }
    }

    // Both steps are synchronous and do nothing unless manual tracking is on. For example, with
    // manual tracking on, a call ends the last recorded screen and then starts the named one on
    // the current activity.
    override fun startNewScreen(name: String) {
        stopScreen()
        startScreen(name)
    }

    // This call makes no consent check and launches no coroutine. If activityProvider has no
    // current activity, nothing starts.
    override fun startScreen(name: String) {
        // If Manual Tracking is enabled, check it and continue
        if (sessionDataSource.get().manualTrackingEnabled) {
            activityProvider.currentActivity?.let {
                activityScreenTracking.start(
                    it,
                    name
                )
            }
        }
    }

    override fun stopScreen() {
        // If Manual Tracking is enabled, check it and continue

        if (sessionDataSource.get().manualTrackingEnabled) {
            // lastOrNull takes the final entry in the map's iteration order and returns null when
            // no screen has been recorded. The screen is ended on the activity stored in
            // lastActivityDataSource, which may differ from the current activity.
            val lastScreen = screenInfoDataSource.get().values.lastOrNull()
            if (lastScreen != null) {
                lastActivityDataSource.get()?.let {
                    activityScreenTracking.end(
                        it,
                        lastScreen.name
                    )
                }
            }
        }
    }

    override fun startListeningViewChanges(view: View) {
        // Listening to view changes needs the stronger analytics-and-recording consent; analytics
        // alone is not enough.
        sdkSession.launch {
            // Only send start listening view changes if consents for Screen Recording enabled
            if (configService.currentConfig.userConsents.acceptAnalyticsAndRecording()) {
                coreSdk.logger.log("startListeningViewChanges method called for view $view")
                activityScreenTracking.startListeningViewChanges(view)
            }
        }
    }

    // The same recording consent is required to stop listening. If consent was reduced in between,
    // the stop request is dropped.
    override fun stopListeningViewChanges(view: View) {
        sdkSession.launch {
            // Only send stop listening view changes if consents for Screen Recording enabled
            if (configService.currentConfig.userConsents.acceptAnalyticsAndRecording()) {
                coreSdk.logger.log("stopListeningViewChanges method called for view $view")
                activityScreenTracking.stopListeningViewChanges(view)
            }
        }
    }

    override fun setAutoMasking(viewTypes: List<DXAConfigurationMask>) {
        // Unlike mask and unmask, auto-masking is forwarded with no consent check.
        sdkSession.launch {
            coreSdk.logger.log("setAutoMasking method called.")
            featureSessionReplay.setAutoMasking(viewTypes)
        }
    }

    override fun mask(activity: Activity, views: List<View>) {
        // Masking is keyed by the activity's simple class name. Two instances of the same Activity
        // class therefore share one key.
        sdkSession.launch {
            // Only send mask if user consents enabled
            if (configService.currentConfig.userConsents.acceptAnalyticsAndRecording()) {
                coreSdk.logger.log("mask method called for activity $activity and views $views")
                featureSessionReplay.mask(activity.javaClass.simpleName, views)
            }
        }
    }

    // Unmask uses the same class-name key and the same recording-consent check as mask.
    override fun unmask(activity: Activity, views: List<View>) {
        sdkSession.launch {
            // Only send unmask if user consents enabled
            if (configService.currentConfig.userConsents.acceptAnalyticsAndRecording()) {
                coreSdk.logger.log("unmask method called for activity $activity and views $views")
                featureSessionReplay.unmask(activity.javaClass.simpleName, views)
            }
        }
    }

    override fun stopSdk() {
        // The running flag is read before the coroutine launches. When the SDK is not running,
        // only a log line is written.
        if (coreSdk.running) {
            // The work runs on the SDK's ui dispatcher, so the callback change and the screen end
            // happen off the caller's thread. The base stop always runs before either branch.
            sdkSession.launch(coreSdk.dispatchers.ui) {
                super.stopSdk()
                val dxaConfig = sessionDataSource.get()
                if (!dxaConfig.manualTrackingEnabled) {
                    // In automatic mode, stopping simply detaches the listener. In manual mode,
                    // the last screen is closed instead, using the same steps as stopScreen.
                    applicationProvider.application?.unregisterActivityLifecycleCallbacks(
                        activityLifecycleListener
                    )
                } else {
                    val lastScreen = screenInfoDataSource.get().values.lastOrNull()
                    if (lastScreen != null) {
                        lastActivityDataSource.get()?.let {
                            activityScreenTracking.end(
                                it,
                                lastScreen.name
                            )
                        }
                    }
                }
            }
        } else {
            // A second stop, or a stop before start, ends here without touching callbacks or
            // screens.
            coreSdk.logger.log("Sdk is stopped, nothing to do!")
        }
    }
}
