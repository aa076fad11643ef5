/*
 * Records the start and end of a tracked screen and hands finished screens to the upload tasks.
 * Each public method launches a coroutine on the SDK session scope with the I/O dispatcher, so
 * calls return at once and the work may finish after the caller has moved on. startScreen gives
 * the screen an index and stores its orientation, focus time and sampling flags. endScreen gathers
 * touches, scroll attention, the last HTTP error and form state for the screen. uploadScreen
 * closes the recording, saves sampling and end-of-screen data and starts the upload, and on
 * Flutter endScreen calls it directly.
 */
package com.zalbetia.dxa.core.features

import android.os.SystemClock
import com.zalbetia.dxa.common.enums.OrientationType
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.Sampling
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.data.models.InternalHttpError
import com.zalbetia.dxa.core.errors.ScreenHttpErrorsDataSource
import com.zalbetia.dxa.core.event.ScrollAttentionDataSource
import com.zalbetia.dxa.core.ext.save
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import com.zalbetia.dxa.core.screen.ValidateScreenConsents
import com.zalbetia.dxa.core.workers.UploadTasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state of its own; all screen data lives in the injected data sources and the
 * realm repository, keyed by screen id.
 */
internal class FeatureScreen(
  private val coreSdk: DXASdkCore,
  private val sdkSession: CoroutineScope,
  private val sessionDataSource: SessionDataSource,
  private val screenInfoDataSource: ScreenInfoDataSource,
  private val screenRecordingDataSource: ScreenRecordingDataSource,
  private val screenIndexDataSource: ScreenIndexDataSource,
  private val uploadTasksImpl: UploadTasks,
  private val samplingDataSource: SamplingMemoryDataSource,
  private val featureTouch: FeatureTouch,
  private val scrollAttentionDataSource: ScrollAttentionDataSource,
  private val validateCustomerConsents: ValidateCustomerConsents,
  private val screenHttpErrorsDataSource: ScreenHttpErrorsDataSource,
  private val featureFormAnalytics: FeatureFormAnalytics,
  private val validateScreenConsents: ValidateScreenConsents,
) {

  /**
   * Returns the launched Job; nothing is saved if the consent gate stops it or no index is found
   * for the screen.
   */
  fun startScreen(screenId: Long, screenName: String = "", focusTime: Long) = sdkSession.launch(coreSdk.dispatchers.io) {
    // Non-Android platforms are tracked regardless of consent
    if ((!validateCustomerConsents.canCollectExperienceData() || !validateScreenConsents.acceptAnalyticsForScreen(screenId)) && sessionDataSource.get().platform.type == PlatformType.ANDROID) return@launch
    val info = screenInfoDataSource.get(screenId)
    // A screen with no stored info falls back to the vertical orientation value instead of
    // failing.
    val screenOrientation = info?.orientation ?: OrientationType.VT2B.value

    // Both sampling flags are read when the screen starts, so they are stored as they were at that
    // moment even if sampling changes before upload.
    val experiencePostSamplingFlag = samplingDataSource.experiencePostSamplingFlag
    val replayPostSamplingFlag = samplingDataSource.replayPostSamplingFlag

    coreSdk.logger.log("🖥 FeatureScreen::startScreen method called -> screenId: $screenId | screenName: $screenName | screenOrientation: $screenOrientation | experiencePostSamplingFlag $experiencePostSamplingFlag")
    // The index is registered and then read back; if get still returns null, the block below is
    // skipped and no miscellaneous data is written.
    screenIndexDataSource.put(screenId)
    val index = screenIndexDataSource.get(screenId)
    index?.also {
      val sdkVersion = sessionDataSource.get().getSdkVersion()
      coreSdk.realmRepository.saveAppMiscToScreen(
        screenId,
        screenName,
        screenIndex = it.toInt(),
        screenOrientation,
        focusTime,
        sdkVersion,
        experiencePostSamplingFlag,
        replayPostSamplingFlag,
      )
    }
  }

  fun endScreen(screenId: Long, screenName: String, focusTime: Long, screenRecordingEndTime: Long? = null) = sdkSession.launch(coreSdk.dispatchers.io) {
    // Uses the same gate as startScreen, so a screen that was skipped at start is also skipped at
    // end on Android.
    if ((!validateCustomerConsents.canCollectExperienceData() || !validateScreenConsents.acceptAnalyticsForScreen(screenId)) && sessionDataSource.get().platform.type == PlatformType.ANDROID) return@launch
    withContext(coroutineContext) {
      coreSdk.logger.log("🖥 FeatureScreen::endScreen method called for screenId $screenId screenName $screenName with fT $focusTime and screenRecordingEndTime: $screenRecordingEndTime")
      featureTouch.track(screenId)

      // Only the first attention entry is finished here, but the whole list is saved once that
      // entry exists.
      val attentions = scrollAttentionDataSource.get(screenId)
      val attention = attentions
        .firstOrNull()
        ?.apply { fT = SystemClock.uptimeMillis() - fT }
      attention?.let { coreSdk.realmRepository.saveScrollAttention(screenId, attentions) }

      // Only the status code of the stored error is carried into the saved InternalHttpError.
      val screenHttpError = screenHttpErrorsDataSource.get(screenId)
      coreSdk.logger.log("FeatureScreen::endScreen screenHttpError:$screenHttpError")
      screenHttpError?.let {
        val httpError = InternalHttpError(it.statusCode)
        coreSdk.realmRepository.saveCollection(screenId, httpError)
      }

      featureFormAnalytics.unTrackForm(screenId, screenName)

      // On non-Flutter platforms endScreen does not upload; uploadScreen has to be called
      // separately for those screens.
      if (sessionDataSource.get().platform.type == PlatformType.FLUTTER) {
        uploadScreen(screenId, focusTime, screenRecordingEndTime)
      }
    }
  }

  /**
   * Unlike startScreen and endScreen, this gate has no platform exception, so missing consent
   * stops the upload on every platform.
   */
  fun uploadScreen(screenId: Long, focusTime: Long, screenRecordingEndTime: Long? = null) {
    sdkSession.launch(coreSdk.dispatchers.io) {
      if (!validateCustomerConsents.canCollectExperienceData() || !validateScreenConsents.acceptAnalyticsForScreen(screenId)) return@launch
      coreSdk.logger.log("🖥 FeatureScreen::uploadScreen method called screenId $screenId")

      // Closes the last recording entry with the focus time and optional end time before anything
      // is uploaded.
      screenRecordingDataSource.updateLast(screenId, focusTime, screenRecordingEndTime)
      val screenInfo = screenInfoDataSource.get(screenId)
      // Everything below needs stored screen info; without it no sampling, end-screen data or
      // upload happens.
      screenInfo?.also {
        val canCollectExperience = validateCustomerConsents.isExperienceCollectable()
        val canCollectReplay = validateCustomerConsents.canCollectReplayData()

        val experiencePostSamplingFlag = samplingDataSource.experiencePostSamplingFlag
        val replayPostSamplingFlag = samplingDataSource.replayPostSamplingFlag

        coreSdk.logger.log("🖥 FeatureScreen::uploadScreen uploadTasksImpl.uploadScreen screenId ${it.id} screenName ${it.name} folder name " +
                 "canCollectReplay $canCollectReplay " +
                 "canCollectExperience $canCollectExperience " +
                 "experiencePostSamplingFlag $experiencePostSamplingFlag " +
                 "replayPostSamplingFlag $replayPostSamplingFlag")

        // The current sampling is saved for this screen while shouldNotifyNotCollect still holds
        // its old value.
        samplingDataSource.get()?.also { sampling ->
          sampling.save(it.id, coreSdk, samplingDataSource)
        }
        coreSdk.realmRepository.saveEndScreen(it.id, it.name)
        uploadTasksImpl.uploadScreen(
          it,
          experiencePostSamplingFlag,
          replayPostSamplingFlag,
          canCollectExperience,
          canCollectReplay,
        )
        // After the upload starts, the flag is cleared on the same sampling object and it is put
        // back, so later uploads see it as false.
        var newSampling: Sampling? = null
        samplingDataSource.get()?.also { sampling ->
          if (sampling.shouldNotifyNotCollect) {
            newSampling = sampling.also { it.shouldNotifyNotCollect = false }
          }
        }
        newSampling?.also { samplingDataSource.put(it) }
      }
    }
  }
}
