package com.fentafen.athome.util

import app.analytics.ErrorReporter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** Captures a view as a bitmap. */
object ViewCapture {
    /**
     * Measures and lays out the view at its measured size and draws it into a bitmap.
     * @param bmInput bitmap to reuse when it already has the view's size
     * @return the drawn bitmap, or null if the view is null or setup fails
     */
    fun captureView(v: View?, bmInput: Bitmap?): Bitmap? {
        if (v == null) {
            return null
        }
        var bmReturn = bmInput
        val width: Int
        val height: Int
        try {
            // Reuses the current measured size, so a view never measured gives 0×0. createBitmap
            // throws for a zero width or height, and the catch below then returns null.
            width = v.measuredWidth
            height = v.measuredHeight
            val widthMeasure = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightMeasure = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            v.measure(widthMeasure, heightMeasure)
            v.layout(0, 0, width, height)

            // See if we need to allocate a new bitmap (if old one is a different size or null)
            if (bmReturn == null || bmReturn.width != width || bmReturn.height != height) {
                bmReturn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
        } catch (e: Throwable) {
            ErrorReporter.report(e)

            // Setup failed, so no bitmap is returned.
            return null
        }
        try {
            // bmReturn is non-null here, because it was either matched or allocated above.
            v.draw(Canvas(bmReturn!!))
        } catch (e: Throwable) {
            ErrorReporter.report(e)

            // Return the bitmap even if drawing failed.
        }
        return bmReturn
    }
}
