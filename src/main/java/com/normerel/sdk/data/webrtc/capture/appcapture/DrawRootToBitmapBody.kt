/*
 * Runs the optional pre-draw hook, draws the root view into the canvas, restores the canvas, then
 * returns the after-draw hook's result, or null when none is given.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Canvas

private suspend fun drawRootToBitmapBody(
    onPreDraw: (suspend () -> Unit)?,
    viewRootData: ViewRootData,
    canvas: Canvas,
    onAfterDraw: (suspend () -> Unit)?
): Unit? {
	onPreDraw?.invoke()
	val viewRoot = viewRootData.view
	viewRoot.draw(canvas)
	canvas.restore()
	return onAfterDraw?.invoke()
}
