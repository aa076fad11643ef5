/*
 * Converts a MotionEvent into a TouchEvent for recording. On Android the raw coordinates and
 * scroll distances are rescaled from the size in originalBitmapFlow to the size in
 * scaledBitmapFlow. On other platforms they are divided by devicePixelRatio. Both branches map the
 * masked action to a PatchType value. They also store the event time, the current wall-clock time
 * and the first pointer's pressure times 1000, rounded.
 */
package com.zalbetia.dxa.core.ext

import android.view.MotionEvent

import com.zalbetia.dxa.common.enums.PatchType
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.core.data.models.TouchEvent
import com.zalbetia.dxa.core.features.devicePixelRatio
import com.zalbetia.dxa.core.features.originalBitmapFlow
import com.zalbetia.dxa.core.features.scaledBitmapFlow

import java.util.Date

import kotlin.math.roundToInt

/**
 * The distances default to 0, so callers without a scroll delta pass only the platform type.
 */
internal fun MotionEvent.toTouchEvent(
    distanceX: Float = 0F,
    distanceY: Float = 0F,
    platformType: PlatformType
): TouchEvent {
    val resultEvent = if (platformType == PlatformType.ANDROID) {
        TouchEvent(
            x = originalBitmapFlow.value.width.takeIf { it != 0 }?.let { width ->
                val originalWidth = scaledBitmapFlow.value.width
                // With width 1080 in originalBitmapFlow and 896 in scaledBitmapFlow, rawX 540
                // becomes 540*896/1080 = 448; a zero width there leaves rawX unchanged and avoids
                // a division by zero.
                rawX * originalWidth / width
            } ?: rawX,
            oX = originalBitmapFlow.value.width.takeIf { it != 0 }?.let { width ->
                val originalWidth = scaledBitmapFlow.value.width
                // Scroll offsets use the same width ratio, so a distance of 100 becomes about
                // 82.96 at 1080 to 896.
                originalWidth * distanceX / width
            } ?: distanceX,
            y = originalBitmapFlow.value.height.takeIf { it != 0 }?.let { height ->
                val originalHeight = scaledBitmapFlow.value.height
                // Vertical values use the two heights the same way, and rawY is kept as is when
                // the height in originalBitmapFlow is 0.
                rawY * originalHeight / height
            } ?: rawY,
            oY = originalBitmapFlow.value.height.takeIf { it != 0 }?.let { height ->
                val originalHeight = scaledBitmapFlow.value.height
                originalHeight * distanceY / height
            } ?: distanceY,
            action = when (actionMasked) {
                // Secondary pointers going down or up count as begin or end, cancel counts as an
                // end, and any other action leaves action null.
                MotionEvent.ACTION_DOWN -> PatchType.TOUCH_BEGIN.value
                MotionEvent.ACTION_UP -> PatchType.TOUCH_END.value
                MotionEvent.ACTION_MOVE -> PatchType.TOUCH_MOVE.value
                MotionEvent.ACTION_POINTER_DOWN -> PatchType.TOUCH_BEGIN.value
                MotionEvent.ACTION_POINTER_UP -> PatchType.TOUCH_END.value
                MotionEvent.ACTION_CANCEL -> PatchType.TOUCH_END.value
                else -> null
            },
            eventTimeInMillis = eventTime,
            offset = Date().time,
            cf = (getPressure(0) * 1000).roundToInt()
        )
    } else {
        // Converts pixels to logical units: with devicePixelRatio 3, rawX 900 becomes 300.
        TouchEvent(
            x = rawX / devicePixelRatio.value,
            oX = distanceX / devicePixelRatio.value,
            y = rawY / devicePixelRatio.value,
            oY = distanceY / devicePixelRatio.value,
            action = when (actionMasked) {
                MotionEvent.ACTION_DOWN -> PatchType.TOUCH_BEGIN.value
                MotionEvent.ACTION_UP -> PatchType.TOUCH_END.value
                MotionEvent.ACTION_MOVE -> PatchType.TOUCH_MOVE.value
                MotionEvent.ACTION_POINTER_DOWN -> PatchType.TOUCH_BEGIN.value
                MotionEvent.ACTION_POINTER_UP -> PatchType.TOUCH_END.value
                MotionEvent.ACTION_CANCEL -> PatchType.TOUCH_END.value
                else -> null
            },
            eventTimeInMillis = eventTime,
            offset = Date().time,
            cf = (getPressure(0) * 1000).roundToInt()
        )

    }
    return resultEvent
}
