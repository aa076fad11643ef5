/*
 * Captures, masks and stores session replay screenshots as WebP files in one folder per screen
 * under the app's recordings directory. Screenshots come either from view layout passes, from a
 * shared trigger flow with a time limit, or as bytes or bitmaps handed in from outside. Each
 * captured frame is chosen as a placeholder or a real capture from customer consent, per-screen
 * consent, device stress and the screen-name masking list, then masked if real, scaled, and
 * dropped if identical to the previous frame. The sizes of the last original and scaled frames and
 * the last device pixel ratio are published through file-level state flows. Saved files are
 * registered with the screen recording data source and their size is written to the realm
 * repository.
 */
package com.zalbetia.dxa.core.features

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewTreeObserver
import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.extensions.screenWidth
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.providers.ActivityProvider
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.Params
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.data.models.ScreenshotData
import com.zalbetia.dxa.core.ext.scale
import com.zalbetia.dxa.core.ext.screenSize
import com.zalbetia.dxa.core.ext.takeScreenshot
import com.zalbetia.dxa.core.ext.writeBitmap
import com.zalbetia.dxa.core.flows.SharedFlows
import com.zalbetia.dxa.core.performance.MonitorAppPerformance
import com.zalbetia.dxa.core.screen.AutoMaskingDataSource
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import com.zalbetia.dxa.core.utils.screenshot.Screenshot
import com.zalbetia.dxa.core.utils.screenshot.getPlaceholderBitmap
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * These flows live at file level, so every FeatureSessionReplay instance writes to the same three
 * values and readers see only the latest frame sizes and ratio.
 */
private val _originalBitmapFlow = MutableStateFlow(OriginalBitmap())
private val _scaledBitmapFlow = MutableStateFlow(ScaledBitmap())
/**
 * Starts at 1 and changes only when saveScreenShot decodes bytes while an activity is available.
 */
private val _devicePixelRatio = MutableStateFlow(1f)

val originalBitmapFlow: StateFlow<OriginalBitmap> = _originalBitmapFlow
val scaledBitmapFlow: StateFlow<ScaledBitmap> = _scaledBitmapFlow
val devicePixelRatio: StateFlow<Float> = _devicePixelRatio

internal class FeatureSessionReplay(
    private val params: Params,
    private val sdkSession: CoroutineScope,
    private val screenRecordingDataSource: ScreenRecordingDataSource,
    private val screenMaskedViewsDataSource: ScreenMaskedViewsDataSource,
    private val screenInfoDataSource: ScreenInfoDataSource,
    private val sessionDataSource: SessionDataSource,
    private val autoMaskingDataSource: AutoMaskingDataSource,
    private val featureMasking: FeatureMasking,
    private val screenshot: Screenshot,
    internal val validateCustomerConsents: ValidateCustomerConsents,
    internal val validateScreenConsents: ValidateScreenConsents,
    internal val monitorAppPerformance: MonitorAppPerformance,
    internal val coreSdk: DXASdkCore,
    private val configService: ConfigService,
    private val sharedFlows: SharedFlows,
) {
    /**
     * isPlaceholder decides whether the frame still needs masking; screenId is the id stored with
     * the frame, taken from the screen info data source rather than the caller.
     */
    data class ScreenshotInfo(
        val isPlaceholder: Boolean,
        val screenId: Long,
        val screenshot: Bitmap,
    )

    /**
     * Scroll events are debounced by the video quality delay, read once when the instance is
     * built, and shared on the main thread only while someone collects.
     */
    @OptIn(FlowPreview::class)
    private val scrollChangedFlow = sharedFlows.scrollsMutableSharedFlow
        .debounce(configService.currentConfig.vsVideoQuality.delayInMillis.toLong())
        .shareIn(CoroutineScope(Dispatchers.Main.immediate), SharingStarted.WhileSubscribed())

    private val recordingsDir: File

    init {
        coreSdk.logger.log("\uD83D\uDCF9 FeatureSessionReplay::init method called")

        // The path is resolved once at construction; later config changes do not move the
        // directory.
        recordingsDir = File(
            coreSdk.appContext.filesDir,
            configService.currentConfig.recordingsPath
        )

        // Configure the recordings directory
        File(recordingsDir, "no-screenshot-available").takeIf { it.exists() }?.deleteRecursively()
        // mkdir creates only the last level, which is enough because filesDir itself already
        // exists.
        if (!recordingsDir.exists()) {
            recordingsDir.mkdir()
        }

        // Each state flow is collected in its own new scope on the background dispatcher; the
        // returned jobs are not kept.
        originalBitmapFlow.launchIn(CoroutineScope(coreSdk.dispatchers.background))
        scaledBitmapFlow.launchIn(CoroutineScope(coreSdk.dispatchers.background))
    }

    val onScrollChangedSharedFlow
        get() = scrollChangedFlow

    /**
     * Reads the four flags that decide which placeholder image getPlaceholderBitmap returns,
     * including whether the screen name is on the masking list.
     */
    private fun getPlaceholder(screenId: Long, screenName: String): Bitmap {
        val deviceUnderStress = monitorAppPerformance.getDeviceUnderStress(screenId)
        val acceptAnalyticsAndRecording = validateCustomerConsents.acceptAnalyticsAndRecording()
        val acceptRecordingForScreen = validateScreenConsents
            .acceptRecordingForScreen(screenId)
        val dstScreenMasking = configService.currentConfig.dstScreenMasking

        return getPlaceholderBitmap(
            coreSdk.appContext,
            deviceUnderStress,
            acceptAnalyticsAndRecording,
            acceptRecordingForScreen,
            dstScreenMasking.contains(screenName)
        )
    }

    /**
     * Writes a placeholder only on Android and only when recording is not allowed or the device is
     * under stress; otherwise it does nothing.
     */
    internal fun savePlaceholder(screenId: Long, screenName: String) {

        if (sessionDataSource.get().platform.type != PlatformType.ANDROID) return
        if (
            !validateCustomerConsents.acceptAnalyticsAndRecording() ||
            !validateScreenConsents.acceptRecordingForScreen(screenId) ||
            monitorAppPerformance.isDeviceUnderStress(screenId)
        ) {
            val nonLogScreenshot = getPlaceholder(screenId, screenName)

            // System.nanoTime() is passed as the focus start time and becomes both time fields of
            // the saved ScreenshotData.
            saveScreenShot(nonLogScreenshot, screenId, screenName, System.nanoTime())
        }
    }

    /**
     * While the SDK is running the screenshot helper is tried first and the root view capture is
     * only a fallback; when not running only the root view capture is used.
     */
    private fun takeScreenshot(activity: Activity, view: View?): Bitmap? {
        return if (coreSdk.running) {
            screenshot.takeScreenshot(activity) ?: activity.window.decorView.rootView.takeScreenshot(
                view,
                coreSdk.logger
            )
        } else {
            activity.window.decorView.rootView.takeScreenshot(view, coreSdk.logger)
        }
    }

    /**
     * Returns a cold flow: nothing is captured until it is collected, and each collector registers
     * its own layout listener and saves its own placeholder.
     */
    fun onScreenshotReceived(
        screenId: Long,
        screenName: String,
        activity: Activity,
        view: View
    ): Flow<Bitmap> {
        val viewTreeObserver = view.viewTreeObserver
        // Emits on every layout pass of the observed view
        val layoutFlow = callbackFlow {
            // Runs when collection starts, so a placeholder can be stored before the first layout
            // pass arrives.
            savePlaceholder(screenId, screenName)
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                // trySend does not suspend, so a layout pass that finds the channel buffer full is
                // dropped instead of blocking the UI thread.
                trySend(Unit)
            }
            viewTreeObserver.addOnGlobalLayoutListener(listener)
            // Keeps the listener until the collector cancels, then removes it from the same
            // observer it was added to.
            awaitClose { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
        }
        // The screen name is read once when the flow is built, so a name stored later is not seen
        // by this flow.
        val screenNameInfo = screenInfoDataSource.get(screenId)
        val currentName = screenNameInfo?.name

        return layoutFlow
            .filter { activity.window.decorView.rootView.isLaidOut }
            .mapNotNull {
                // first() throws when no screen info is stored; the id attached to the frame is
                // the first stored key, which can differ from the screenId used in the checks
                // below.
                val currentScreenId =
                    screenInfoDataSource.get().keys.first()
                if (
                    !validateCustomerConsents.acceptAnalyticsAndRecording() ||
                    !validateScreenConsents.acceptRecordingForScreen(screenId) ||
                    monitorAppPerformance.isDeviceUnderStress(screenId)
                ) {
                    ScreenshotInfo(
                        true,
                        currentScreenId,
                        getPlaceholder(screenId, currentName ?: "")
                    )
                } else if (
                    currentName?.isNotEmpty() != true ||
                    configService.currentConfig.dstScreenMasking.contains(currentName)
                ) {
                    ScreenshotInfo(
                        true,
                        currentScreenId,
                        getPlaceholder(screenId, currentName ?: "")
                    )
                } else {
                    val bitmap = takeScreenshot(activity, view)
                    if (bitmap != null) {
                        ScreenshotInfo(false, currentScreenId, bitmap)
                    } else {
                        // A failed capture returns null, which mapNotNull drops, so that layout
                        // pass emits nothing.
                        null
                    }
                }
            }
            .map {
                // Only real captures are masked; placeholders pass through unchanged.
                if (!it.isPlaceholder) {
                    ScreenshotInfo(it.isPlaceholder, it.screenId, featureMasking.mask(activity, it.screenshot))
                } else {
                    it
                }
            }
            .map {
                // tryEmit on a MutableStateFlow always succeeds, so the sizes are updated for
                // every frame that reaches this step, including ones removed as duplicates below.
                _originalBitmapFlow.tryEmit(it.screenshot.run {
                    OriginalBitmap(width, height)
                })
                // copy keeps isPlaceholder and screenId and swaps in the scaled bitmap, which is
                // what the rest of the chain and the collector receive.
                val screenshot = it.copy(screenshot = it.screenshot.scale())
                _scaledBitmapFlow.tryEmit(screenshot.screenshot.run {
                    ScaledBitmap(screenshot.screenshot.width, screenshot.screenshot.height)
                })
                screenshot
            }
            .distinctUntilChanged { old, new -> old.screenshot.sameAs(new.screenshot) }
            .map { it.screenshot }
            .flowOn(Dispatchers.Main)
    }

    /**
     * Each call builds a new shared flow with its own main-thread scope, started only while
     * subscribed.
     */
    @OptIn(FlowPreview::class)
    fun onSharedScreenshotReceived(
        screenId: Long,
        activity: Activity
    ): SharedFlow<Bitmap> {
        val now = Date().time
        // The limit is in minutes: with vsScreenMaxDuration 5 the flow accepts triggers for 300000
        // ms from this call.
        val expirationDate = Date(now + TimeUnit.MINUTES.toMillis(configService.currentConfig.vsScreenMaxDuration.toLong()))
        val screenNameInfo = screenInfoDataSource.get(screenId)
        val currentName = screenNameInfo?.name

        return sharedFlows
            .screenshotsMutableSharedFlow
            .takeWhile { Date().before(expirationDate) }
            .debounce(configService.currentConfig.vsVideoQuality.delayInMillis.toLong())
            .filter { activity.window.decorView.rootView.isLaidOut }
            .mapNotNull {
                val currentScreenId =
                    screenInfoDataSource.get().keys.first()

                if (
                        !validateCustomerConsents.acceptAnalyticsAndRecording() ||
                        !validateScreenConsents.acceptRecordingForScreen(screenId) ||
                        monitorAppPerformance.isDeviceUnderStress(screenId)
                ) {
                    ScreenshotInfo(
                        true,
                        currentScreenId,
                        getPlaceholder(screenId, currentName ?: "")
                    )
                } else if (
                    currentName?.isNotEmpty() != true ||
                    configService.currentConfig.dstScreenMasking.contains(currentName)
                ) {
                    ScreenshotInfo(
                        true,
                        currentScreenId,
                        getPlaceholder(screenId, currentName ?: "")
                    )
                } else {
                    // No view is passed here, unlike the layout-driven flow; the rest of the chain
                    // matches onScreenshotReceived.
                    val bitmap = takeScreenshot(activity, null)
                    if (bitmap != null) {
                        ScreenshotInfo(false, currentScreenId, bitmap)
                    } else {
                        null
                    }
                }
            }
            .map {
                if (!it.isPlaceholder) {
                    ScreenshotInfo(it.isPlaceholder, it.screenId, featureMasking.mask(activity, it.screenshot))
                } else {
                    it
                }
            }
            .map {
                _originalBitmapFlow.tryEmit(it.screenshot.run {
                    OriginalBitmap(width, height)
                })

                val screenshot = it.copy(screenshot = it.screenshot.scale())

                _scaledBitmapFlow.tryEmit(screenshot.screenshot.run {
                    ScaledBitmap(screenshot.screenshot.width, screenshot.screenshot.height)
                })

                screenshot
            }
            .distinctUntilChanged { old, new -> old.screenshot.sameAs(new.screenshot) }
            .map { it.screenshot }
            .flowOn(Dispatchers.Main)
            .shareIn(CoroutineScope(Dispatchers.Main.immediate), SharingStarted.WhileSubscribed())
    }

    /**
     * Creates a folder named "screenId-screenName" inside the recordings directory
     * and stores its file reference for the screen.
     */
    fun createScreenshotsFolder(screenId: Long, screenName: String) {
        // Without replay consent no folder is created and nothing is registered for the screen.
        if (!validateCustomerConsents.canCollectReplayData()) return

        if (recordingsDir.exists()) {
            val recordingsFolder = File(recordingsDir, "$screenId-$screenName")
            // mkdir returns false when the folder already exists, so an existing folder is not
            // registered again here.
            if (recordingsFolder.mkdir()) {
                screenRecordingDataSource.put(screenId, recordingsFolder)
            }
        }
    }

    /** Masks the passed views for the provided screen name.
     * @param screenName the name of the screen.
     * @param views the views to mask.
     */
    fun mask(screenName: String, views: List<View>) {
        coreSdk.logger
            .log("\uD83D\uDCF9 FeatureSessionReplay::mask method called -> screenName: $screenName | view: $views")
        autoMaskingDataSource.removeExcludeViews(screenName, views)
        screenMaskedViewsDataSource.put(screenName, views)
    }

    fun saveScreenShot(bitmap: Bitmap, startFocusTime: Long): Job {
        // The latest screen's folder is the one with the highest screen id ("12-Cart" after
        // "9-Home"). An empty or unreadable directory makes maxBy() throw.
        with(
            (recordingsDir.listFiles() ?: emptyArray()).maxBy { it.name.substringBefore("-").toLong() }
        ) {
            // A folder named "12-Cart" yields screen id 12 and name "Cart"; substringAfter splits
            // at the first dash, so "12-My-Cart" keeps "My-Cart" as the name.
            val currentScreenFile = File(absolutePath)
            return saveScreenShot(
                bitmap,
                currentScreenFile.name.substringBefore("-").toLong(),
                currentScreenFile.name.substringAfter("-"),
                startFocusTime,
                currentScreenFile
            )
        }
    }

    /**
     * The default folder matches the name used by createScreenshotsFolder, so both paths write to
     * the same place for a given id and name.
     */
    fun saveScreenShot(
        bitmap: Bitmap,
        screenId: Long,
        screenName: String,
        startFocusTime: Long,
        file: File = File(recordingsDir, "$screenId-$screenName")
    ): Job {
        return sdkSession.launch(params.dispatchers.io) {
            // Nothing is written or registered when the recordings directory is missing; the job
            // still completes normally.
            if (recordingsDir.exists()) {
                if (!file.exists()) {
                    file.mkdir()
                }
                // The file is named by wall-clock milliseconds, so files in a folder sort in
                // capture order.
                val screenshotFile = File(file, "${System.currentTimeMillis()}.webp")

                coreSdk.logger.log("\uD83D\uDCF9 FeatureSessionReplay::Saving screenshot ${screenshotFile.name} for screenId $screenId with name $screenName at: ${screenshotFile.path}")

                // The quality comes from config, with the Average level used when none is set.
                screenshotFile.writeBitmap(
                    bitmap,
                    (configService.currentConfig.vsImageQuality ?: ImageQualityLevel.Average)
                        .qualityPercent
                )
                // The same startFocusTime fills both time fields of the new entry.
                screenRecordingDataSource.put(
                    screenId,
                    file,
                    ScreenshotData(
                        screenshotFile,
                        startFocusTime,
                        startFocusTime
                    )
                )
                // Stores the saved bitmap's screen size for the screen id alongside the file.
                coreSdk.realmRepository.updateAppMiscellaneous(
                    screenId,
                    bitmap.screenSize
                )
            }
        }
    }

    /**
     * Returns null when any exception is thrown while decoding, measuring or launching; the error
     * is only logged.
     */
    fun saveScreenShot(
        decodedBytes: ByteArray,
        screenId: Long,
        screenName: String,
        startFocusTime: Long
    ): Job? {
        var job: Job? = null

        try {
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            coreSdk.logger.log("\uD83D\uDCF9 FeatureSessionReplay saveScreenShot: bitmap $bitmap")

            val currentActivity = ActivityProvider.currentActivity

            if (currentActivity != null) {
                val originalWidth: Float = currentActivity.screenWidth.toFloat()
                val currentWidth: Float = bitmap.width.toFloat()
                // Ratio of the activity's screen width to the bitmap width: a 1080-wide screen
                // with a 360-wide image gives 3.0.
                val devicePixelRatio: Float = originalWidth / currentWidth

                _devicePixelRatio.tryEmit(devicePixelRatio)
            }

            job = saveScreenShot(
                bitmap,
                screenId,
                screenName,
                startFocusTime
            )
        } catch (exception: Exception) {
            coreSdk.logger.log("\uD83D\uDCF9 FeatureSessionReplay saveScreenShot: error ${exception.message}")
        }

        return job
    }

    fun setAutoMasking(viewTypes: List<DXAConfigurationMask>) {
        coreSdk.logger
            .log("\uD83D\uDCF9 FeatureSessionReplay::setAutoMasking method called -> viewTypes: $viewTypes")
        // Auto masking is turned off whenever NO_MASK is in the list, even if other types are also
        // listed.
        autoMaskingDataSource.setIsEnabled(!viewTypes.contains(DXAConfigurationMask.NO_MASK))
        autoMaskingDataSource.viewTypes = viewTypes
    }

    /** Unmasks the passed views for the provided screen name.
     * @param screenName the name of the screen.
     * @param views the views to unmask.
     */
    fun unmask(screenName: String, views: List<View>) {
        coreSdk.logger
            .log("\uD83D\uDCF9 FeatureSessionReplay::unmask method called -> screenName: $screenName | view: $views")
        // Mirrors mask: views are added to the exclusion list and removed from the masked set,
        // where mask does the reverse.
        autoMaskingDataSource.putExcludedViews(screenName, views)
        screenMaskedViewsDataSource.delete(screenName, views)
    }
}
