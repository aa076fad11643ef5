/*
 * Assembles the whole SDK by hand. build creates every data source, service, feature and lifecycle
 * component in dependency order and hands the parts the facade needs to ZalbetiaDXAImpl. Most data
 * sources are Kotlin objects, so the state they hold is shared by every build in the process.
 * Services, features and the coroutine scope are new on each call. Each value must be created
 * before anything that takes it, and that fixes the order of the statements.
 */
package com.zalbetia.dxa.buildercommon

import androidx.core.view.GestureDetectorCompat
import androidx.work.WorkManager
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.WindowCallbackDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.logic.providers.AppVersionProvider
import com.zalbetia.dxa.common.internal.logic.providers.ApplicationProvider
import com.zalbetia.dxa.common.internal.models.Params
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigServiceImpl
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigDbDataSource
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigMemoryDataSource
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigRemoteDataSource
import com.zalbetia.dxa.core.data.repository.SdkConfigRepositoryImpl
import com.zalbetia.dxa.core.device.DeviceOrientation
import com.zalbetia.dxa.core.errors.DXACrashReporter
import com.zalbetia.dxa.core.errors.ScreenHttpErrorsDataSource
import com.zalbetia.dxa.core.event.ScrollAttentionDataSource
import com.zalbetia.dxa.core.event.ScrollEventDataSource
import com.zalbetia.dxa.core.event.TouchEventDataSource
import com.zalbetia.dxa.core.features.FeatureCustomDimension
import com.zalbetia.dxa.core.features.FeatureErrorAnalytics
import com.zalbetia.dxa.core.features.FeatureFormAnalytics
import com.zalbetia.dxa.core.features.FeatureGoal
import com.zalbetia.dxa.core.features.FeatureHttpError
import com.zalbetia.dxa.core.features.FeatureMasking
import com.zalbetia.dxa.core.features.FeatureScreen
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.features.FeatureTouch
import com.zalbetia.dxa.core.flows.SharedFlows
import com.zalbetia.dxa.core.log.LogServiceImpl
import com.zalbetia.dxa.core.observers.ActivityLifecycleListener
import com.zalbetia.dxa.core.observers.DXALifecycleObserver
import com.zalbetia.dxa.core.observers.DXASimpleGestureListener
import com.zalbetia.dxa.core.observers.FragmentLifecycleListener
import com.zalbetia.dxa.core.observers.InitializeGlobalListeners
import com.zalbetia.dxa.core.observers.LocalLeadId
import com.zalbetia.dxa.core.observers.UploadPreviousSessions
import com.zalbetia.dxa.core.observers.ViewTreeListeners
import com.zalbetia.dxa.core.performance.AllocatedJvmMemoryDataSource
import com.zalbetia.dxa.core.performance.BatteryLevelDataSource
import com.zalbetia.dxa.core.performance.MonitorAppPerformance
import com.zalbetia.dxa.core.performance.RelativeCpuUsageDataSource
import com.zalbetia.dxa.core.performance.RuntimeInfo
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.sampling.SamplingResultMemoryDataSource
import com.zalbetia.dxa.core.sampling.SetRetention
import com.zalbetia.dxa.core.sampling.ValidateSampling
import com.zalbetia.dxa.core.screen.ActivityScreenTracking
import com.zalbetia.dxa.core.screen.AutoMaskingDataSource
import com.zalbetia.dxa.core.screen.DisableScreenAnalyticsDataSource
import com.zalbetia.dxa.core.screen.DisableScreenConsent
import com.zalbetia.dxa.core.screen.DisableScreenRecordingDataSource
import com.zalbetia.dxa.core.screen.FragmentScreenTracking
import com.zalbetia.dxa.core.screen.LastActivityDataSource
import com.zalbetia.dxa.core.screen.ScreenAnalytics
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import com.zalbetia.dxa.core.screen.ScreenRecording
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import com.zalbetia.dxa.core.screen.ScreenTouches
import com.zalbetia.dxa.core.screen.ScreenTracking
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import com.zalbetia.dxa.core.service.DataIntegrityServiceImpl
import com.zalbetia.dxa.core.session.CreateSession
import com.zalbetia.dxa.core.session.SessionTimeDataSource
import com.zalbetia.dxa.core.utils.screenshot.RetryPolicy
import com.zalbetia.dxa.core.utils.screenshot.Screenshot
import com.zalbetia.dxa.core.workers.UploadTasksImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * Wires together all SDK dependencies and builds the [ZalbetiaDXAImpl].
 */
public class ZalbetiaDXABuilder(public val params: Params) {

	/**
	 * Each call builds a complete new graph and nothing here caches it, so a caller that wants a
	 * single SDK per process must keep the result, as DXA.getInstance does.
	 */
	internal fun build(): ZalbetiaDXAImpl {
		// These names refer to Kotlin objects, not new instances, so the same state reaches every
		// component given them and survives across builds.
		val sessionDataSource = SessionDataSource
		// The screen info source goes to the core SDK and to nearly every feature below, which
		// lets goals, dimensions, errors, forms and replay all see one current screen.
		val screenInfoDataSource = ScreenInfoDataSource
		// The screen index is shared by FeatureScreen, the crash reporter and the lifecycle
		// observer.
		val screenIndexDataSource = ScreenIndexDataSource
		// Recording state is shared by session replay, FeatureScreen and the crash reporter.
		val screenRecordingDataSource = ScreenRecordingDataSource
		// HTTP errors go to both the core SDK and FeatureScreen.
		val screenHttpErrorsDataSource = ScreenHttpErrorsDataSource
		// Sampling settings and the sampling result are separate objects. ValidateSampling,
		// ConfigServiceImpl and ValidateCustomerConsents each receive them, and FeatureScreen
		// takes only the settings.
		val samplingMemoryDataSource = SamplingMemoryDataSource
		val samplingResultMemoryDataSource = SamplingResultMemoryDataSource
		// Auto-masking rules and per-screen masked views both feed FeatureMasking and
		// FeatureSessionReplay.
		val autoMaskingDataSource = AutoMaskingDataSource
		val screenMaskedViewsDataSource = ScreenMaskedViewsDataSource
		// Scroll attention is shared between FeatureTouch and FeatureScreen.
		val scrollAttentionDataSource = ScrollAttentionDataSource
		// This one logger instance is passed to the config, masking, touch, tracking and lifecycle
		// components, so their output goes through a single LogServiceImpl.
		val logService = LogServiceImpl()
		// The two disable-screen sources are shared by ValidateScreenConsents and
		// DisableScreenConsent, so marks made through the facade are visible to the checks used by
		// replay, forms, touches and screen features.
		val disableScreenAnalyticsDataSource = DisableScreenAnalyticsDataSource
		val disableScreenRecordingDataSource = DisableScreenRecordingDataSource
		// Unlike the objects above, this is a fresh instance per build. Activity screen tracking
		// and ZalbetiaDXAImpl share it.
		val lastActivityDataSource = LastActivityDataSource()
		// This object is passed to both ViewTreeListeners and FeatureSessionReplay, giving them
		// one flow holder.
		val sharedFlows = SharedFlows
		// A CoroutineScope on the background dispatcher. The SupervisorJob keeps one failing child
		// coroutine from cancelling the scope or its siblings. Every feature below launches on this
		// same scope.
		val sdkScope = CoroutineScope(params.dispatchers.background.plus(SupervisorJob()))
		// CoreSdk - block together all the dependencies from core SDK
		val coreSdk = DXASdkCore.getInstance(
				params = params,
				sessionDataSource = sessionDataSource,
				screenInfoDataSource = screenInfoDataSource,
				screenHttpErrorsDataSource = screenHttpErrorsDataSource,
				logService = logService,
		)
		// Config storage uses the core SDK's realmRepository and dxaRemote, so it can only be
		// built after coreSdk exists.
		val sdkConfigDbDataSource = SdkConfigDbDataSource(coreSdk.realmRepository)
		val sdkConfigRemoteDataSource = SdkConfigRemoteDataSource(coreSdk.dxaRemote, logService)
		val sdkConfigMemoryDataSource = SdkConfigMemoryDataSource(logService)
		// The repository takes its sources in memory, database, remote order. How it falls back
		// between them is decided inside SdkConfigRepositoryImpl.
		val sdkConfigRepository = SdkConfigRepositoryImpl(
				sdkConfigMemoryDataSource,
				sdkConfigDbDataSource,
				sdkConfigRemoteDataSource,
				logService,
		)
		// The facade receives this same sampling validator as well as ConfigServiceImpl.
		val validateSampling = ValidateSampling(
				coreSdk = coreSdk,
				samplingDataSource = samplingMemoryDataSource,
				samplingResultDataSource = samplingResultMemoryDataSource,
		)
		// This is the central config service. It receives sdkScope under the name sdkSession and
		// is later injected into masking, customer consents, data integrity, screen tracking,
		// uploads, error analytics and retention.
		val configService = ConfigServiceImpl(
				coreSdk = coreSdk,
				sdkSession = sdkScope,
				samplingDataSource = samplingMemoryDataSource,
				logService = logService,
				sdkConfigRepository = sdkConfigRepository,
				validateSampling = validateSampling
		)
		// Only the lifecycle observer receives this service.
		val dataIntegrityService = DataIntegrityServiceImpl(
				context = params.context,
				configService = configService,
				loggerService = logService,
		)
		// feature masking
		val featureMasking = FeatureMasking(autoMaskingDataSource, screenMaskedViewsDataSource, logService, configService)
		// The customer consent check combines config with both sampling sources. This one instance
		// gates the view tree listeners, the gestures, replay, forms and FeatureScreen.
		val validateCustomerConsents = ValidateCustomerConsents(configService, samplingMemoryDataSource, samplingResultMemoryDataSource)
		// ViewTreeListeners
		val viewTreeListeners = ViewTreeListeners(coreSdk = coreSdk, validateCustomerConsents = validateCustomerConsents, sharedFlows = sharedFlows)
		// DeviceOrientation
		val viewOrientation = DeviceOrientation(coreSdk = coreSdk, logger = logService)
		// The gesture listener is shared: it is given to the GestureDetectorCompat built for touch
		// and also to ScreenTouches.
		val gestureListener = DXASimpleGestureListener(logService, validateCustomerConsents)
		// Block together validation for all screen constraints
		val validateScreenConsents = ValidateScreenConsents(disableScreenAnalyticsDataSource, disableScreenRecordingDataSource, screenInfoDataSource)
		// Runtime info
		val runtimeInfo = RuntimeInfo(Runtime.getRuntime())
		// Cpu handle
		val relativeCpuUsageDataSource = RelativeCpuUsageDataSource
		// Memory handle
		val allocatedJvmMemoryDataSource = AllocatedJvmMemoryDataSource
		// Battery level handle
		val batteryLevelDataSource = BatteryLevelDataSource
		// Monitor performance handle
		val monitorAppPerformance = MonitorAppPerformance(
				sdkSession = sdkScope,
				coreSdk = coreSdk,
				runtimeInfo = runtimeInfo,
				cpuDataSource = relativeCpuUsageDataSource,
				memoryDataSource = allocatedJvmMemoryDataSource,
				batteryDataSource = batteryLevelDataSource,
		)
		// Screenshot
		val screenshot = Screenshot(logService)
		// SessionReplay
		val featureSessionReplay = FeatureSessionReplay(
				params = params,
				sdkSession = sdkScope,
				screenRecordingDataSource = screenRecordingDataSource,
				screenMaskedViewsDataSource = screenMaskedViewsDataSource,
				screenInfoDataSource = screenInfoDataSource,
				sessionDataSource = sessionDataSource,
				autoMaskingDataSource = autoMaskingDataSource,
				featureMasking = featureMasking,
				screenshot = screenshot,
				validateCustomerConsents = validateCustomerConsents,
				validateScreenConsents = validateScreenConsents,
				monitorAppPerformance = monitorAppPerformance,
				coreSdk = coreSdk,
				configService = configService,
				sharedFlows = sharedFlows,
		)
		// TouchFeature
		val touchEventDataSource = TouchEventDataSource
		// Touch, scroll and window callback sources are objects, so their data is not tied to one
		// build. The touch source also goes to the crash reporter.
		val scrollEventDataSource = ScrollEventDataSource
		val windowCallbackDataSource = WindowCallbackDataSource
		// Built from params.context, the detector passes the gestures it recognises to
		// gestureListener.
		val gestureDetectorCompat = GestureDetectorCompat(params.context, gestureListener)
		// FeatureTouch has to exist before FeatureScreen and ScreenTouches, because both take it
		// as a dependency.
		val featureTouch = FeatureTouch(
				coreSdk = coreSdk,
				logService = logService,
				touchEventDataSource = touchEventDataSource,
				scrollAttentionDataSource = scrollAttentionDataSource,
				scrollEventDataSource = scrollEventDataSource,
				windowCallbackDataSource = windowCallbackDataSource,
				gestureDetector = gestureDetectorCompat,
				sessionDataSource = sessionDataSource,
		)
		// FormAnalytics - Block together
		val featureFormAnalytics = FeatureFormAnalytics(coreSdk, sdkScope, screenInfoDataSource, validateCustomerConsents, validateScreenConsents)

		// WorkManager.getInstance throws IllegalStateException if WorkManager has not been
		// initialised for the process. The same instance is also passed to ZalbetiaDXAImpl.
		val workManager = WorkManager.getInstance(params.context)
		// Upload scheduling wraps the WorkManager instance with the session source and config.
		// FeatureScreen is its only consumer here.
		val uploadTasks = UploadTasksImpl(
				workManager,
				sessionDataSource,
				configService,
		)
		// ScreenFeature
		val featureScreen = FeatureScreen(
				coreSdk = coreSdk,
				sdkSession = sdkScope,
				sessionDataSource = sessionDataSource,
				screenInfoDataSource = screenInfoDataSource,
				screenRecordingDataSource = screenRecordingDataSource,
				screenIndexDataSource = screenIndexDataSource,
				uploadTasksImpl = uploadTasks,
				samplingDataSource = samplingMemoryDataSource,
				featureTouch = featureTouch,
				scrollAttentionDataSource = scrollAttentionDataSource,
				validateCustomerConsents = validateCustomerConsents,
				screenHttpErrorsDataSource = screenHttpErrorsDataSource,
				featureFormAnalytics = featureFormAnalytics,
				validateScreenConsents = validateScreenConsents,
		)
		// ErrorAnalytics- Block together
		val reporter = DXACrashReporter(params.context, coreSdk, sdkScope, screenInfoDataSource, screenRecordingDataSource, screenIndexDataSource, touchEventDataSource)
		// Localleadid
		val localLeadId = LocalLeadId(coreSdk.realmRepository)
		// ScreenTracking - block together
		val screenTracking = ScreenTracking(
				logService = logService,
				screenInfoDataSource = screenInfoDataSource,
				monitorAppPerformance = monitorAppPerformance,
				featureScreen = featureScreen,
		)
		// ScreenRecording
		val screenRecording = ScreenRecording(coreSdk, logService, configService, featureSessionReplay)
		// ScreenTouches
		val screenTouches = ScreenTouches(coreSdk, logService, featureTouch, gestureListener, validateScreenConsents)
		// ScreenAnalytics
		val screenAnalytics = ScreenAnalytics(coreSdk, logService, featureSessionReplay, featureFormAnalytics)
		// ScreenTracker interface - block together
		val activityScreenTracking = ActivityScreenTracking(
				logService = logService,
				configService = configService,
				viewTreeListeners = viewTreeListeners,
				deviceOrientation = viewOrientation,
				lastActivityDataSource = lastActivityDataSource,
				screenInfoDataSource = screenInfoDataSource,
				screenTracking = screenTracking,
				screenRecording = screenRecording,
				screenTouches = screenTouches,
				screenAnalytics = screenAnalytics,
		)
		// Fragment tracking gets the same collaborators as activity tracking except
		// lastActivityDataSource, which only the activity path receives.
		val fragmentScreenTracking = FragmentScreenTracking(
				logService = logService,
				configService = configService,
				viewTreeListeners = viewTreeListeners,
				deviceOrientation = viewOrientation,
				screenInfoDataSource = screenInfoDataSource,
				screenTracking = screenTracking,
				screenRecording = screenRecording,
				screenTouches = screenTouches,
				screenAnalytics = screenAnalytics,
		)
		// The listeners are built from the bottom up. This one wraps fragment tracking and uses
		// coreSdk.appContext rather than params.context.
		val fragmentLifecycleListener = FragmentLifecycleListener(
				logService = logService,
				appContext = coreSdk.appContext,
				fragmentScreenTracking = fragmentScreenTracking,
		)
		// The activity listener holds the fragment listener and activity tracking. build only
		// constructs it and passes it to ZalbetiaDXAImpl; nothing here registers it.
		val activityLifecycleListener = ActivityLifecycleListener(
				logService = logService,
				fragmentLifecycleListener = fragmentLifecycleListener,
				activityScreenTracking = activityScreenTracking,
		)


		// This is another object, and only the lifecycle observer takes it.
		val sessionTimeDataSource = SessionTimeDataSource
		// Used only by the lifecycle observer. A second CreateSession with identical arguments
		// goes to ZalbetiaDXAImpl, and both share the lead id and session source.
		val createSession = CreateSession(
				sdkSession = sdkScope,
				coreSdk = coreSdk,
				localLeadId = localLeadId,
				sessionDataSource = sessionDataSource,
		)
		// Earlier sessions are uploaded on sdkScope, and this instance is handed only to the
		// lifecycle observer.
		val uploadPreviousSessions = UploadPreviousSessions(sdkCore = coreSdk, sdkSession = sdkScope, sessionDataSource = sessionDataSource)
		// The app lifecycle observer collects session timing, session creation, previous-session
		// upload, data integrity and config. It goes both to InitializeGlobalListeners and to the
		// facade.
		val observer = DXALifecycleObserver(
				logService = logService,
				coreSdk = coreSdk,
				coroutineScope = sdkScope,
				sessionTimeDataSource = sessionTimeDataSource,
				sessionDataSource = sessionDataSource,
				screenIndexDataSource = screenIndexDataSource,
				createSession = createSession,
				uploadPreviousSessions = uploadPreviousSessions,
				dataIntegrityService = dataIntegrityService,
				configService = configService,
		)
		// Custom dimensions, goals and HTTP errors each need only the core SDK and the screen info
		// source.
		val featureCustomDimension = FeatureCustomDimension(
				coreSdk = coreSdk,
				screenInfoDataSource = screenInfoDataSource,
		)
		// Error analytics wraps the crash reporter built earlier. The reporter reaches the facade
		// only through this feature.
		val featureErrorAnalytics = FeatureErrorAnalytics(
				dxaCrashReporter = reporter,
				configService = configService,
		)
		val featureGoal = FeatureGoal(coreSdk = coreSdk, screenInfoDataSource = screenInfoDataSource)
		val featureHttpError = FeatureHttpError(coreSdk = coreSdk, screenInfoDataSource = screenInfoDataSource)
		// This combines the core SDK, the lifecycle observer and config, and only the facade
		// receives it.
		val initializeGlobalListeners = InitializeGlobalListeners(coreSdk, observer, configService)
		// A separate instance from createSession above, with the same dependencies.
		// ZalbetiaDXAImpl receives this one.
		val createSessionForInit = CreateSession(
				sdkSession = sdkScope,
				coreSdk = coreSdk,
				localLeadId = localLeadId,
				sessionDataSource = sessionDataSource,
		)
		// It marks screens in the same two sources that ValidateScreenConsents was given.
		val disableScreenConsent = DisableScreenConsent(disableScreenAnalyticsDataSource, disableScreenRecordingDataSource)
		// Retention changes use config, the session source and the core remote client. RetryPolicy
		// is passed as an object, not created here.
		val setRetention = SetRetention(configService, logService, sessionDataSource, coreSdk.dxaRemote, RetryPolicy)
		// The facade receives only part of the graph. Objects such as uploadTasks, reporter and
		// the first createSession reach it only through the components that own them. The app
		// version, activity and application providers are passed as objects rather than built
		// here.
		return ZalbetiaDXAImpl(
				activityLifecycleListener = activityLifecycleListener,
				lastActivityDataSource = lastActivityDataSource,
				activityScreenTracking = activityScreenTracking,
				sdkSession = sdkScope,
				coreSdk = coreSdk,
				sessionDataSource = sessionDataSource,
				screenInfoDataSource = screenInfoDataSource,
				configService = configService,
				featureSessionReplay = featureSessionReplay,
				validateScreenConsents = validateScreenConsents,
				disableScreenConsent = disableScreenConsent,
				deviceOrientation = viewOrientation,
				dxaLifecycleObserver = observer,
				logService = logService,
				workManager = workManager,
				screenTracking = screenTracking,
				samplingDataSource = samplingMemoryDataSource,
				validateSampling = validateSampling,
				localLeadId = localLeadId,
				initializeGlobalListeners = initializeGlobalListeners,
				createSession = createSessionForInit,
				setRetention = setRetention,
				featureFormAnalytics = featureFormAnalytics,
				featureErrorAnalytics = featureErrorAnalytics,
				featureGoal = featureGoal,
				featureHttpError = featureHttpError,
				featureCustomDimension = featureCustomDimension,
				appVersionProvider = AppVersionProvider,
				activityProvider = ActivityProvider,
				applicationProvider = ApplicationProvider,
		)
	}
}
