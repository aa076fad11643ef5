package com.normerel.sdk.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation
import x3.h_2
import x3.k_2

const val OVERLAY_VIEW_TAG = "overlay"
const val ERROR_UNKNOWN = "unknown"

/**
 * If block has not resumed within timeoutMillis, the wait is cancelled and
 * TimeoutCancellationException is thrown.
 */
suspend inline fun <T> suspendCoroutineWithTimeout(timeoutMillis: Long, noinline block: (Continuation<T>) -> Unit): T {
    return withTimeout(timeoutMillis) {
        suspendCancellableCoroutine(block)
    }
}

fun svgToBitmap(svgString: String): Bitmap? {
    var bitmap: Bitmap? = null
    return try {
        val svg = h_2.n(svgString)
        // When g() is -1, no bitmap is made and null is returned.
        if (svg.g() != -1f) {
            // Sizes are rounded up, e.g. 10.2 x 4.5 gives an 11 x 5 bitmap.
            bitmap = Bitmap.createBitmap(Math.ceil(svg.g().toDouble()).toFloat().toInt(), Math.ceil(svg.f().toDouble()).toFloat().toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A new bitmap starts transparent; this gives it an opaque white background.
            canvas.drawColor(Color.WHITE)
            svg.q(canvas)
        }
        bitmap
    } catch (e: k_2) {
        e.printStackTrace()
        null
    }
}
