/*
 * Sorts views into element kinds and captures them as bitmaps. The checks exclude buttons from
 * images and text, and input fields and progress bars from text, so a view matches at most one
 * kind. takeScreenshot draws the receiver alone, or the receiver with a child view redrawn on top,
 * and on any exception it logs and returns null.
 */
package com.zalbetia.dxa.core.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.drawToBitmap

import com.google.android.material.textfield.TextInputLayout
import com.zalbetia.dxa.common.internal.logic.Logger

internal fun View.isAll() = isButton() || isImage() || isInputText() || isProgress() || isText() || isWebView()

internal fun View.isButton() = this is Button || this is ImageButton

internal fun View.isImage() = this is ImageView && !isButton()

internal fun View.isInputText() = this is EditText || this is TextInputLayout

internal fun View.isProgress() = this is ProgressBar

internal fun View.isText() = this is TextView && !isInputText() && !isButton() && !isProgress()

internal fun View.isWebView() = this is WebView

internal fun View.takeScreenshot(view: View?, logger: Logger): Bitmap? {
    return try {
        if (view == null) {
            drawToBitmap()
        } else {
            // Both positions are on-screen, so their difference is the child's place in the root
            // bitmap: a root at (0,100) and a child at (20,300) give (20,200).
            val locationRoot = IntArray(2)
            getLocationOnScreen(locationRoot)

            val locationRootChild = IntArray(2)
            view.getLocationOnScreen(locationRootChild)

            val bitmapRootChild = view.drawToBitmap()
            val bitmapScreen = drawToBitmap()
            val canvas = Canvas(bitmapScreen)
            canvas.drawBitmap(
                bitmapRootChild,
                locationRootChild[0].minus(locationRoot[0]).toFloat(),
                locationRootChild[1].minus(locationRoot[1]).toFloat(),
                Paint()
            )
            // The child bitmap is needed only for this draw and is freed, while the composed
            // screen bitmap goes to the caller.
            bitmapRootChild.recycle()

            bitmapScreen
        }
    } catch (e: Exception) {
        logger.log("oops something goes wrong while calling takeScreenshot", e)
        null
    }
}
