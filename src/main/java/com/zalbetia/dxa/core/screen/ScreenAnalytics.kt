/*
 * Runs form analytics for a screen. It tracks forms once at start, then again on every scroll
 * event emitted by session replay, until end cancels that screen's collector. Each collector runs
 * as a Job on a new CoroutineScope using the SDK's background dispatcher. The Job is stored by
 * screen id so end can find it.
 */
package com.zalbetia.dxa.core.screen

import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.ext.cancel
import com.zalbetia.dxa.core.features.FeatureFormAnalytics
import com.zalbetia.dxa.core.features.FeatureSessionReplay
import com.zalbetia.dxa.core.log.LogService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class ScreenAnalytics(
    private val coreSdk: DXASdkCore,
    private val logService: LogService,
    private val featureSessionReplay: FeatureSessionReplay,
    private val featureFormAnalytics: FeatureFormAnalytics,
) {

    /**
     * Keyed by ScreenInfo id; a second start for the same id replaces the stored job in this map.
     */
    private val jobsByScreenId = mutableMapOf<Long, Job>()

    fun start(screenInfo: ScreenInfo) {
        logService.logger.log(
            "♻️ ScreenAnalytics -> start method called with screenInfo $screenInfo",
        )

        featureFormAnalytics.trackForm(screenInfo.id, screenInfo.name)

        featureSessionReplay.onScrollChangedSharedFlow
            .onEach {
                logService.logger.log(
                    "♻️ onScrollChanged for screen with id ${screenInfo.id} and name ${screenInfo.name}",
                )
                featureFormAnalytics.trackForm(screenInfo.id, screenInfo.name)
            }
            .catch {
                logService.logger.log(
                    "♻️ onScrollChanged for screen with id ${screenInfo.id} and name ${screenInfo.name}" +
                        "exception $it",
                )
            }
            .launchIn(CoroutineScope(coreSdk.dispatchers.background))
            .let { job -> jobsByScreenId[screenInfo.id] = job }
    }

    fun end(screenInfo: ScreenInfo) {
        logService.logger.log(
            "♻️ ScreenAnalytics -> end method called with screenInfo $screenInfo",
        )
        // Cancels through the map's cancel extension, using the screen id as the key.
        jobsByScreenId.cancel(screenInfo.id)
    }
}
