/*
 * Ties touch tracking to a screen's lifecycle. enable and disable switch touch handling on a
 * window, start forwards the gesture listener's shared touch events for one screen, and end
 * cancels that subscription by screen id. Every step is gated by ValidateScreenConsents, which
 * allows screens with no stored info and rejects names on the disabled-analytics list.
 */
package com.zalbetia.dxa.core.screen

import android.view.Window
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.ext.cancel
import com.zalbetia.dxa.core.features.FeatureTouch
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.DXASimpleGestureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Class responsible to start Touches.
 *
 */
internal class ScreenTouches(
    private val coreSdk: DXASdkCore,
    private val logService: LogService,
    private val featureTouch: FeatureTouch,
    private val gestureListener: DXASimpleGestureListener,
    private val validateScreenConsents: ValidateScreenConsents
) {

    private val jobs: MutableMap<Long, Job> = mutableMapOf()

    fun disable(window: Window, screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTouches -> disable method called with screenInfo $screenInfo")

        // For a screen whose name is disabled for analytics, touch handling on the window is left
        // as it is.
        if (validateScreenConsents.acceptAnalyticsForScreen(screenInfo.id)) {
            featureTouch.disable(screenInfo.id, screenInfo.name, window)
        }
    }

    fun enable(window: Window, screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTouches -> enable method called with screenInfo $screenInfo")

        if (validateScreenConsents.acceptAnalyticsForScreen(screenInfo.id)) {
            featureTouch.enable(screenInfo.id, screenInfo.name, window)
        }
    }

    fun end(screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTouches -> end method called with screenInfo $screenInfo")
        jobs.cancel(screenInfo.id)
    }

    fun start(screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTouches -> start method called with screenInfo $screenInfo")

        // No take limit is applied, so collection runs until end cancels the job or the flow ends.
        val job = gestureListener
            .onTouchEventSharedFlow
            .onEach { touchEvent ->
                logService.logger.log("♻️ onTouchEvent $touchEvent for screen ${screenInfo.name} " +
                        "with screenId ${screenInfo.id}")

                // Consent is checked for each event instead of once at start, so changes to the
                // disabled list or to the stored screen info apply while the screen is open.
                if (validateScreenConsents.acceptAnalyticsForScreen(screenInfo.id)) {
                    featureTouch.onTouchEvent(screenInfo.id, touchEvent)
                }
            }.catch {
                logService.logger.log("♻️ onTouchEvent for screen ${screenInfo.name} " +
                        "with screenId ${screenInfo.id} exception $it")
            }
            .launchIn(CoroutineScope(coreSdk.dispatchers.background))
        // Keyed by screen id for end; a repeated start overwrites the stored job.
        jobs[screenInfo.id] = job
    }
}
