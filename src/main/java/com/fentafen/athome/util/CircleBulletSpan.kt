package com.fentafen.athome.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

//Create a custom BulletSpan to render filled circle bullets.
//The radius and gap values can be changed to customize the bullet.
class CircleBulletSpan(
    private val radius: Int = 4,
    private val gap: Int = 2,
    private val color: Int = 0
) : LeadingMarginSpan {
    /**
     * The path is built on the first hardware-accelerated draw and reused. It is centered on the
     * origin, and the canvas is translated to place it.
     */
    private var circlePath: Path? = null

    companion object {}

    override fun getLeadingMargin(first: Boolean): Int {
        // Example: radius 4 and gap 2 give a 10px margin.
        return 2 * radius + gap
    }

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int,
        top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int,
        first: Boolean, layout: Layout?
    ) {
        // It draws only on the line where this span starts, so a paragraph that wraps gets one
        // bullet. The text must be Spanned.
        if (((text as Spanned).getSpanStart(this)) == start) {
            // retrieve original style
            val style = paint.style

            // set style
            paint.style = Paint.Style.FILL


            // compute center coordinates
            var cy = (top + bottom) / 2.0f
            if (layout != null) {
                val line = layout.getLineForOffset(start)
                // place the center one diameter above the baseline of the line
                cy = layout.getLineBaseline(line) - radius * 2.0f
            }
            // dir is -1 for right-to-left text, so the center sits one radius inside the margin on
            // either side.
            val cx = (x + dir * radius).toFloat()

            // hardware-accelerated canvases draw a cached circle path
            if (canvas.isHardwareAccelerated) {
                if (circlePath == null) {
                    circlePath = Path()
                    circlePath!!.addCircle(0f, 0f, radius.toFloat(), Path.Direction.CW)
                }

                canvas.save()
                canvas.translate(cx, cy)
                canvas.drawPath(circlePath!!, paint)
                canvas.restore()
            } else {
                canvas.drawCircle(cx, cy, radius.toFloat(), paint)
            }


            // restore original style
            paint.style = style
        }
    }
}
