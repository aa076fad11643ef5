/*
 * Shared helpers: a timeout wrapper that suspends until a callback resumes the continuation, and
 * an SVG-to-bitmap renderer.
 */
package com.normerel.sdk.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException

const val OVERLAY_VIEW_TAG = "overlay"
const val ERROR_UNKNOWN = "unknown"

suspend inline fun <T> suspendCoroutineWithTimeout(timeoutMillis: Long, noinline block: (Continuation<T>) -> Unit): T {
    // If the block does not resume within timeoutMillis, withTimeout cancels the suspension and
    // throws TimeoutCancellationException.
    return withTimeout(timeoutMillis) {
        suspendCancellableCoroutine(block)
    }
}

fun svgToBitmap(svgString: String): Bitmap? {
    var bitmap: Bitmap? = null
    return try {
        val svg = SVG.getFromString(svgString)
        // When documentWidth is -1, no bitmap is made and null is returned.
        if (svg.documentWidth != -1f) {
            // Sizes round up, so a 10.2 by 5 document gives an 11 by 5 bitmap, which is filled
            // white before the SVG is drawn.
            bitmap = Bitmap.createBitmap(Math.ceil(svg.documentWidth.toDouble()).toFloat().toInt(), Math.ceil(svg.documentHeight.toDouble()).toFloat().toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            svg.renderToCanvas(canvas)
        }
        bitmap
    } catch (e: SVGParseException) {
        e.printStackTrace()
        null
    }
}
