/*
 * Starts and stops screenshot collection for each screen. initialize creates the screen's
 * screenshot folder, start subscribes to that screen's shared screenshot flow on a background
 * scope, and end cancels the subscription by screen id. Jobs are kept in a map keyed by screen id,
 * so end only finds a job that start has stored.
 */
package com.zalbetia.dxa.core.screen

import android.app.Activity
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.ext.cancel
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.log.LogService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

/**
 * Class responsible to start Screen recording.
 *
 */
internal class ScreenRecording(
    private val coreSdk: DXASdkCore,
    private val logService: LogService,
    private val configService: ConfigService,
    private val featureSessionReplay: FeatureSessionReplay
) {

    /**
     * Holds one running collection job per screen id; a later start for the same id overwrites the
     * entry.
     */
    private val jobs: MutableMap<Long, Job> = mutableMapOf()

    /**
     * Stop screen rec when exits a screen
     *
     * @param screenId The id of the ending screen.
     */
    fun end(screenId: Long) {
        jobs.cancel(screenId)
    }

    fun initialize(screenId: Long, screenName: String) {
        featureSessionReplay.createScreenshotsFolder(screenId, screenName)
    }

    fun start(activity: Activity, screenInfo: ScreenInfo) {
        // take stops collection after vsScreenshotMaxCount bitmaps even if end is never called.
        // catch also sees errors thrown in onEach, logs them and ends the flow instead of failing
        // the job.
        val job = featureSessionReplay
            .onSharedScreenshotReceived(screenInfo.id, activity)
            .take(configService.currentConfig.vsScreenshotMaxCount)
            .onEach { bitmap ->
                logService.logger.log("♻️ onSharedScreenshotReceived $bitmap for screen with id ${screenInfo.id} " +
                        "and name ${screenInfo.name}")
                // Each bitmap is saved with a monotonic System.nanoTime stamp, not wall-clock
                // time.
                featureSessionReplay.saveScreenShot(bitmap, System.nanoTime())
            }
            .catch {
                logService.logger.log("♻️ onSharedScreenshotReceived for screen with id ${screenInfo.id} " +
                        "and name ${screenInfo.name} exception $it")
            }
            .onCompletion {
                logService.logger.log("♻️ onSharedScreenshotReceived onCompletion for screen " +
                        "${screenInfo.name} with id ${screenInfo.id} and name ${screenInfo.name}")
            }
            .launchIn(CoroutineScope(coreSdk.dispatchers.background))

        // Stored under the screen id so end can cancel it.
        jobs[screenInfo.id] = job
    }
}
