/*
 * Builds a screen-sized white bitmap to stand in for a real screenshot, with a centred placeholder
 * image and a message giving the reason. The message resource is picked first from the device
 * stress state, and only then from the recording consent flags. Text is drawn through a
 * StaticLayout wrapped to the canvas width. Layouts are reused from StaticLayoutCache, keyed by
 * text, length and width.
 */
package com.zalbetia.dxa.core.utils.screenshot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.zalbetia.dxa.common.enums.DeviceUnderStress
import com.zalbetia.dxa.common.extensions.screenHeight
import com.zalbetia.dxa.common.extensions.screenWidth
import com.zalbetia.dxa.core.R

internal fun getPlaceholderBitmap(
    context: Context,
    deviceUnderStress: DeviceUnderStress,
    acceptRecording: Boolean,
    acceptRecordingForScreen: Boolean,
    isFullMasked: Boolean
): Bitmap {
    // Stress reasons take priority, and the flags matter only when NOT_STRESSED, checked in order;
    // for example acceptRecording = true, acceptRecordingForScreen = true and isFullMasked = false
    // falls through to screenshots_not_available.
    val text = when (deviceUnderStress) {
        DeviceUnderStress.LOW_BATTERY_LEVEL -> R.string.low_battery_level
        DeviceUnderStress.HIGH_MEMORY_USAGE -> R.string.high_memory_usage
        DeviceUnderStress.HIGH_CPU_USAGE -> R.string.high_cpu_usage
        DeviceUnderStress.NOT_STRESSED -> if (acceptRecording.not()) {
            R.string.no_permissions
        } else if (acceptRecordingForScreen.not()) {
            R.string.screen_recording_disabled
        } else if (isFullMasked) {
            R.string.placeholder_masked_screen_desc
        } else {
            R.string.screenshots_not_available
        }
    }
    val bitmap =
        Bitmap.createBitmap(context.screenWidth, context.screenHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    // If the drawable cannot be loaded, neither the image nor the text is drawn, and the result is
    // a plain white bitmap.
    AppCompatResources.getDrawable(context, R.drawable.screenshot_placeholder)?.toBitmap()
        ?.let { drawable ->
            canvas.drawBitmap(
                drawable,
                (canvas.width - drawable.width) / 2f,
                (canvas.height - drawable.height) / 2f,
                Paint()
            )
            val textPaint = Paint().apply {
                isAntiAlias = true
                setColor(Color.BLACK)
                style = Paint.Style.FILL
                textAlign = Paint.Align.CENTER
                textSize = 52F
            }
            val x = canvas.width / 2f
            // The text top sits one image height below the vertical centre; with a canvas height
            // of 2000 and an image height of 300, the image spans 850–1150 and the text starts at
            // 1300.
            val y = drawable.height + canvas.height / 2f

            canvas.drawMultilineText(
                context.resources.getString(text),
                textPaint,
                x,
                y,
                canvas.width
            )
        }

    return bitmap
}

/**
 * Draws the text as at most two wrapped lines, whose top-left corner is at (x, y) after
 * translating the canvas.
 */
private fun Canvas.drawMultilineText(
    text: String,
    textPaint: Paint,
    x: Float,
    y: Float,
    width: Int
) {
    val alignment = Layout.Alignment.ALIGN_NORMAL
    val spacingmult = 1F
    val spacingadd = 0F
    val w = width
    val h = text.length
    // The paint is not part of the key, so a cached layout keeps the text size and colour it was
    // first built with; "Hi" at width 1080 gives the key "Hi-0-2-1080".
    val key = "$text-0-$h-$w"
    // On a miss the cache yields null, so the layout is built here and stored for the next call
    // with the same key.
    val staticLayout = StaticLayoutCache.cache.get(key)
        ?: StaticLayout.Builder.obtain(
            text,
            0,
            h,
            TextPaint(textPaint),
            w
        )
            .setAlignment(alignment)
            .setLineSpacing(spacingadd, spacingmult)
            .setIncludePad(true)
            .setEllipsizedWidth(width)
            .setEllipsize(null)
            .setMaxLines(2)
            .build()
            .also { StaticLayoutCache.cache.put(key, it) }

    // Saving the canvas and restoring it in finally stops the translation from leaking into later
    // drawing on this canvas, even if draw throws.
    val checkpoint = save()
    translate(x, y)
    try {
        staticLayout.draw(this)
    } finally {
        restoreToCount(checkpoint)
    }
}
