/*
 * Draws each view root into a shared canvas and emits its list of confidential rectangles. The
 * drawer's pre- and after-draw hooks wrap the root draw, and SurfaceViews are then drawn onto the
 * same canvas. When any SurfaceView exists, the buffer's rectangles are scaled by density and
 * appended.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Canvas
import android.graphics.Rect

import kotlinx.coroutines.flow.FlowCollector

internal class RenderFrameMapCollector<T>(
    private val downstream: FlowCollector<List<Rect>>,
    private val drawer: ViewRootDrawer,
    private val canvas: Canvas,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        value as ViewRootData
        val viewRootData = drawer.drawRootToBitmap(
            initialization = { drawer.renderFramePreDraw(value) },
            canvas = canvas,
            it = value,
            frameCaptured = { drawer.renderFrameAfterDraw(value) }
        )
        val surfacePresent = drawer.surfaceProcessor.drawSurfaceViews(canvas, value.view)
        drawer.drawerCache.isSurfacePresent = surfacePresent
        if (surfacePresent) {
            val density = drawer.drawerCache.screenConfig.density
            // Example: with density 2.5, a bound left of 3.3 gives 8.25, which toInt truncates to
            // 8.
            viewRootData.confidentialBounds.addAll(
                drawer.confidentialViewBuffer.confidentialityRectangles.map { bound ->
                    Rect(
                        (bound.left * density).toInt(), (bound.top * density).toInt(),
                        (bound.right * density).toInt(), (bound.bottom * density).toInt()
                    )
                }
            )
        }
        downstream.emit(viewRootData.confidentialBounds)
    }
}
