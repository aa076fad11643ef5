/*
 * Turns gesture detector callbacks into TouchEvent values published on a shared flow for
 * collectors elsewhere, but only while experience-data consent allows it. Each of scroll, fling,
 * single tap up and down logs the event, converts the current MotionEvent with the Android
 * platform type, emits it without suspending, and then returns the base listener's result, so
 * observing gestures never changes how they are handled.
 */
package com.zalbetia.dxa.core.observers

import android.view.GestureDetector
import android.view.MotionEvent
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.data.models.TouchEvent
import com.zalbetia.dxa.core.ext.toTouchEvent
import com.zalbetia.dxa.core.log.LogService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class DXASimpleGestureListener(
    private val logService: LogService,
    private val validateCustomerConsents: ValidateCustomerConsents,
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Replay of one hands the latest event to a late collector; with no extra buffer, tryEmit
     * returns false and the event is dropped while a collector has not yet taken the previous one.
     */
    private val touchEventFlow = MutableSharedFlow<TouchEvent>(1)

    /**
     * Read-only view, so only this listener can emit.
     */
    val onTouchEventSharedFlow: SharedFlow<TouchEvent> = touchEventFlow

    override fun onScroll(eventOne: MotionEvent?, eventTwo: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        logService.logger.log("🎯 DxaLifecycleObserver::onScroll $eventTwo")

        // Consent is checked per event, so a consent change applies from the next gesture; scroll
        // alone passes its distances into the TouchEvent.
        eventTwo?.takeIf { validateCustomerConsents.canCollectExperienceData() }?.let { event ->
            touchEventFlow.tryEmit(event.toTouchEvent(distanceX, distanceY, PlatformType.ANDROID))
        }

        return super.onScroll(eventOne, eventTwo, distanceX, distanceY)
    }

    override fun onFling(eventOne: MotionEvent?, eventTwo: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        logService.logger.log("🎯 DxaLifecycleObserver::onFling $eventTwo")

        eventTwo?.takeIf { validateCustomerConsents.canCollectExperienceData() }?.let { event ->
            touchEventFlow.tryEmit(event.toTouchEvent(platformType = PlatformType.ANDROID))
        }

        return super.onFling(eventOne, eventTwo, velocityX, velocityY)
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        logService.logger.log("🎯 DxaLifecycleObserver::onSingleTapUp $e")

        e?.takeIf { validateCustomerConsents.canCollectExperienceData() }?.let { event ->
            touchEventFlow.tryEmit(event.toTouchEvent(platformType = PlatformType.ANDROID))
        }

        return super.onSingleTapUp(e)
    }

    override fun onDown(e: MotionEvent): Boolean {
        logService.logger.log("🎯 DxaLifecycleObserver::onDown $e")

        e?.takeIf { validateCustomerConsents.canCollectExperienceData() }?.let { event ->
            touchEventFlow.tryEmit(event.toTouchEvent(platformType = PlatformType.ANDROID))
        }

        // SimpleOnGestureListener returns false here, so the down is still reported as unhandled
        // and other touch handling proceeds as if this listener were absent.
        return super.onDown(e)
    }
}
