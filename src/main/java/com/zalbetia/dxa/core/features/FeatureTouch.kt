/*
 * Records touch gestures per screen and turns them into touch, scroll and scroll-attention
 * records. enable installs an inner window callback and disable removes it. While the core SDK is
 * running, that callback sees each dispatched touch: on Android it feeds the gesture detector, and
 * on Flutter it converts the MotionEvent and calls onTouchEvent directly. onTouchEvent stores
 * begin, move and end sequences in the touch data source, copies moves and ends into the scroll
 * data source with running offsets, and closes each scroll with an Attention entry. track closes
 * any sequence still left open by adding a made-up end, then saves the screen's touch events.
 */
package com.zalbetia.dxa.core.features

import android.view.MotionEvent
import android.view.Window
import androidx.core.view.GestureDetectorCompat
import com.zalbetia.dxa.common.enums.PatchType
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.extensions.disableWindowCallback
import com.zalbetia.dxa.common.extensions.enableWindowCallback
import com.zalbetia.dxa.common.extensions.screenHeight
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.WindowCallbackDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.Attention
import com.zalbetia.dxa.core.data.models.TouchEvent
import com.zalbetia.dxa.core.event.ScrollAttentionDataSource
import com.zalbetia.dxa.core.event.ScrollEventDataSource
import com.zalbetia.dxa.core.event.TouchEventDataSource
import com.zalbetia.dxa.core.ext.toTouchEvent
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.DXAWindowCallback
import kotlin.math.abs
import kotlin.math.sign

internal class FeatureTouch(
    private val coreSdk: DXASdkCore,
    private val logService: LogService,
    private val touchEventDataSource: TouchEventDataSource,
    private val scrollAttentionDataSource: ScrollAttentionDataSource,
    private val scrollEventDataSource: ScrollEventDataSource,
    private val windowCallbackDataSource: WindowCallbackDataSource,
    private val gestureDetector: GestureDetectorCompat,
    private val sessionDataSource: SessionDataSource,
) {

    /**
     * Wraps the window's existing callback for one screen, so every touch seen through this window
     * is recorded under that screen id.
     */
    inner class DXAWindowCallbackImpl(
        localCallback: Window.Callback,
        private val screenId: Long
    ) : DXAWindowCallback(localCallback, logService) {

        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // When the SDK is stopped, the event goes straight to the wrapped callback and nothing
            // is recorded.
            if (!coreSdk.running) return super.dispatchTouchEvent(event)

            // The platform is read from the current session on every event, and any other platform
            // type records nothing.
            when (sessionDataSource.get().platform.type) {
                PlatformType.ANDROID -> {
                    gestureDetector.onTouchEvent(event)
                }
                PlatformType.FLUTTER -> {
                    onTouchEvent(screenId, event.toTouchEvent(platformType = PlatformType.FLUTTER))
                }
                else -> {}
            }
            // The wrapped callback's result is returned whichever branch ran.
            return super.dispatchTouchEvent(event)
        }
    }

    fun onTouchEvent(screenId: Long, touchEvent: TouchEvent) {
        // Actions other than begin, move and end are ignored.
        when (touchEvent.action) {
            PatchType.TOUCH_BEGIN.value -> {
                val events = touchEventDataSource.get(screenId)
                // If the previous sequence ended on anything but TOUCH_END, a made-up end is
                // stored first so that each begin follows a closed sequence.
                if (events.lastOrNull().isUpEventMissing(screenId, events)) {
                    addMissingUpEvent(screenId, events)
                }
                touchEventDataSource.put(screenId, touchEvent)
            }
            PatchType.TOUCH_MOVE.value -> {
                val lastEvent = touchEventDataSource.get(screenId).lastOrNull()
                // Only the first move after a begin takes this path, and clear drops the previous
                // gesture's scroll events before the begin is stored again with offsets.
                if (lastEvent != null && lastEvent.action == PatchType.TOUCH_BEGIN.value) {
                    // the begin event becomes the first scroll event, carrying the current offsets
                    val event = lastEvent.copy(
                        oX = scrollEventDataSource.getLastOffsetX(screenId),
                        oY = scrollEventDataSource.getLastOffsetY(screenId)
                    )
                    scrollEventDataSource.clear(screenId)
                    touchEventDataSource.updateLast(screenId, event)
                    scrollEventDataSource.put(screenId, event)
                }
                // The direction comes from the sign of the incoming offset and the size from the
                // position change. Example: last offset Y 100, last y 500, new y 460 and a
                // negative oY give 100 + (-1 × 40) = 60. An oY of zero leaves the offset
                // unchanged.
                val moveEvent = touchEvent.copy(
                    oX = scrollEventDataSource.getLastOffsetX(screenId) +
                            touchEvent.oX.sign *
                            abs(scrollEventDataSource.getLastX(screenId) - touchEvent.x),
                    oY = scrollEventDataSource.getLastOffsetY(screenId) +
                            touchEvent.oY.sign *
                            abs(scrollEventDataSource.getLastY(screenId) - touchEvent.y)
                )
                touchEventDataSource.put(screenId, moveEvent)
                scrollEventDataSource.put(screenId, moveEvent)
            }

            PatchType.TOUCH_END.value -> {
                // An end with no stored events for the screen is dropped.
                val lastEvent = touchEventDataSource.get(screenId).lastOrNull() ?: return

                // An end after a begin (a tap) is stored as it is, and an end after any other
                // action besides a move stores nothing.
                when (lastEvent.action) {
                    PatchType.TOUCH_BEGIN.value -> touchEventDataSource.put(screenId, touchEvent)
                    // Example: last offset Y 60, last y 460 and an end at y 450 give oY 70, so
                    // here the sign comes from the position change, not from the event.
                    PatchType.TOUCH_MOVE.value -> {
                        // An end event carries no distance, so the offset grows as a move's does:
                        // by the last position minus this one.
                        val endEvent = touchEvent.copy(
                            oX = scrollEventDataSource.getLastOffsetX(screenId) +
                                    (scrollEventDataSource.getLastX(screenId) - touchEvent.x),
                            oY = scrollEventDataSource.getLastOffsetY(screenId) +
                                    (scrollEventDataSource.getLastY(screenId) - touchEvent.y)
                        )

                        touchEventDataSource.put(screenId, endEvent)
                        scrollEventDataSource.put(screenId, endEvent)

                        // The last Attention returned has its fT changed from a timestamp into a
                        // span, the first scroll event's time minus that fT: 1000 and 1800 give
                        // 800.
                        scrollAttentionDataSource.get(screenId).lastOrNull()?.apply {
                            scrollEventDataSource.get(screenId).firstOrNull()?.run {
                                this@apply.fT = this.eventTimeInMillis - this@apply.fT
                            }
                        }.also {
                            // This runs even when no earlier Attention exists, so each scroll that
                            // ends through a move adds one entry with the last Y offset, the
                            // screen height and the end time.
                            scrollAttentionDataSource.put(
                                screenId, Attention(
                                    scrollEventDataSource.getLastOffsetY(screenId),
                                    coreSdk.appContext.screenHeight,
                                    endEvent.eventTimeInMillis
                                )
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * Closes an open sequence before saving, so the stored touches for the screen end on
     * TOUCH_END.
     */
    suspend fun track(screenId: Long) {
        val events = touchEventDataSource.get(screenId)
        if (events.lastOrNull().isUpEventMissing(screenId, events)) {
            addMissingUpEvent(screenId, events)
        }
        logService.logger.log("🎯 FeatureTouch::track method called for screenId $screenId ")
        coreSdk.realmRepository.saveCollections(screenId, events)
    }

    /**
     * Returns false when there are no events, and true when the last action is anything but
     * TOUCH_END. The events parameter is used only for logging.
     */
    private fun TouchEvent?.isUpEventMissing(screenId: Long, events: List<TouchEvent>): Boolean {
        if (this == null) return false
        logService.logger.log("🎯 FeatureTouch::isUpEventMissing method called for screenId $screenId events $events ")
        return this.action != PatchType.TOUCH_END.value
    }

    private fun addMissingUpEvent(screenId: Long, events: List<TouchEvent>) {
        events.lastOrNull()?.also {
            logService.logger.log("🎯 FeatureTouch::addMissingUpEvent method called for screenId $screenId events $events ")
            // The made-up end keeps the last event's position and offsets and is timed one
            // millisecond after it.
            val upEvent = it.copy(
                action = PatchType.TOUCH_END.value,
                eventTimeInMillis = it.eventTimeInMillis + 1
            )
            touchEventDataSource.put(screenId, upEvent)

            // Closes attention just as a real end after a move does, even when the open sequence
            // was only a begin.
            scrollAttentionDataSource.get(screenId).lastOrNull()?.apply {
                scrollEventDataSource.get(screenId).firstOrNull()?.run {
                    this@apply.fT = this.eventTimeInMillis - this@apply.fT
                }
            }.also {
                scrollAttentionDataSource.put(
                    screenId, Attention(
                        scrollEventDataSource.getLastOffsetY(screenId),
                        coreSdk.appContext.screenHeight,
                        upEvent.eventTimeInMillis
                    )
                )
            }
        }
    }

    fun disable(screenId: Long, screenName: String, window: Window) {
        logService.logger.log("🎯 FeatureTouch::disable screenId $screenId screenName $screenName")
        // Removes the callback that enable installed, through the window callback data source.
        return window.disableWindowCallback(screenId, windowCallbackDataSource)
    }

    fun enable(screenId: Long, screenName: String, window: Window) {
        logService.logger.log("🎯 FeatureTouch::enable screenId $screenId screenName $screenName")
        // Wraps the window's current callback, so the callback it replaces still gets every event.
        return window.enableWindowCallback(
            screenId,
            DXAWindowCallbackImpl(window.callback, screenId),
            windowCallbackDataSource,
        )
    }
}
