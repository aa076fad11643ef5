/*
 * Draws the content of surface-backed children of a view hierarchy onto a caller's canvas.
 * drawSurfaceViews clears surfaceDrawn, then walks the tree recursively. Each TextureView,
 * GLSurfaceView or SurfaceView child has its pixels read into a bitmap, which is drawn at the
 * child's on-screen position. Any successful read sets the flag that is returned. GL reads run on
 * the view's GL thread and SurfaceView copies run on a lazily started handler thread, with
 * suspendCoroutine waiting for both.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import java.nio.Buffer
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Iterates through the view hierarchy to find surface views.
 *
 * We need to find surface views and draw them to bitmap
 * to capture full screen, so we walk through the hierarchy and draw the surfaces
 * using bitmap on canvas.
 *
 */
internal class SurfaceProcessor {

    /**
     * Created on the first SurfaceView copy and reused after that; dispose quits its looper and
     * clears it so a later copy starts a new thread.
     */
    private var handler: Handler? = null
    /**
     * Reset at the start of each pass; any draw that succeeds sets it to true.
     */
    private var surfaceDrawn = false

    suspend fun drawSurfaceViews(canvas: Canvas, view: View) : Boolean {
        surfaceDrawn = false
        draw(canvas, view)
        return surfaceDrawn
    }

    fun dispose() {
        handler?.looper?.quit()
        handler = null
    }

    private suspend fun draw(canvas: Canvas, view: View): List<View> {
        if (view !is ViewGroup) {
           return listOf(view)
        }

        val hierarchy = buildList {
            repeat(view.childCount) { index ->
                val child = view.getChildAt(index)

                // Recursion happens before the child is drawn, so surfaces nested inside a child
                // are painted before the child's own surface.
                addAll(listOf(view) + draw(canvas, child))

                // GLSurfaceView extends SurfaceView, so its branch must come first or GL views
                // would take the PixelCopy path.
                when (child) {
                    is TextureView -> drawTextureView(child, canvas)
                    is GLSurfaceView -> drawGLSurfaceView(child, canvas)
                    is SurfaceView -> drawSurfaceView(child, canvas)
                }
            }
        }

        return hierarchy
    }

    private fun drawBitmapToCanvasWithOffsets(view: View, bitmap: Bitmap, canvas: Canvas) {
        val viewRoot = IntArray(2)
        view.getLocationOnScreen(viewRoot)

        // Offsets are screen coordinates, so the bitmap lands in place only when the canvas origin
        // matches the screen's top-left.
        canvas.drawBitmap(bitmap, viewRoot[0].toFloat(), viewRoot[1].toFloat(), null)
    }

    private suspend fun drawGLSurfaceView(view: GLSurfaceView, canvas: Canvas) {
        // A detached view is skipped and leaves the flag unchanged.
        if (view.windowToken == null) {
            return
        }

        val width = view.width
        val height = view.height
        val bitmapBuffer = IntArray(width * height)
        val intBuffer = IntBuffer.wrap(bitmapBuffer)
        (intBuffer as Buffer).position(0)

        // The block runs on the view's GL thread; the coroutine resumes only after glReadPixels
        // has filled the buffer.
        suspendCoroutine<Boolean> { cont ->
            view.queueEvent {
                val egl = EGLContext.getEGL() as EGL10
                egl.eglWaitGL()
                val gl = egl.eglGetCurrentContext().gl as GL10
                gl.apply {
                    // eglWaitGL and glFinish let pending rendering complete before the pixels are
                    // read.
                    glFinish()
                    glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer)
                    cont.resume(true)
                }
            }
        }

        val bitmapSource = IntArray(width * height)

        // Convert buffer data to bitmap
        for (offset1 in 0 until height) {
            for (offset2 in 0 until width) {
                val texturePixel = bitmapBuffer[offset1 * width + offset2]
                // Swaps bits 16–23 with bits 0–7 and keeps the rest, e.g. 0xFF0000FF becomes
                // 0xFFFF0000.
                val blue = texturePixel shr 16 and 0xff
                val red = texturePixel shl 16 and 0x00ff0000
                val pixelColor = texturePixel and 0xff00ff00.toInt() or red or blue
                //flip image
                bitmapSource[(height - offset1 - 1) * width + offset2] = pixelColor
            }
        }

        val bmp = Bitmap.createBitmap(bitmapSource, width, height, Bitmap.Config.ARGB_8888)

        drawBitmapToCanvasWithOffsets(view, bmp, canvas)
        bmp.recycle()

        surfaceDrawn = true
    }

    private suspend fun drawSurfaceView(view: SurfaceView, canvas: Canvas) {
        if (view.windowToken == null) {
            return
        }

        val drawn = suspendCoroutine<Boolean> { cont ->
            val rect = Rect().apply { view.getGlobalVisibleRect(this) }
            val w = rect.width()
            val h = rect.height()

            // Zero visible area resumes with false and makes no copy.
            if (w <= 0 || h <= 0) {
                cont.resume(false)
                return@suspendCoroutine
            }

            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

            val handler = handler ?: HandlerThread("PixelCopier").apply { start() }.let {
                Handler(it.looper) }.also {
                    handler = it
            }
            try {
                // The callback runs on the handler thread, so the canvas is drawn from there
                // before the coroutine resumes.
                PixelCopy.request(view, bitmap,{ copyResult ->
                    if (copyResult == PixelCopy.SUCCESS) {
                        drawBitmapToCanvasWithOffsets(view, bitmap, canvas)
                        bitmap.recycle()
                        cont.resume(true)
                    } else {
                        bitmap.recycle()
                        cont.resume(false)
                    }
                }, handler)
            } catch (e: IllegalArgumentException) {
                cont.resume(false)
            }
        }
        if (drawn) surfaceDrawn = true
    }

    private fun drawTextureView(view: TextureView, canvas: Canvas) {
        if (view.windowToken == null) {
            return
        }

        // getBitmap returns null when the texture is not yet available, and nothing is drawn then.
        val bmp: Bitmap? = view.getBitmap()
        if (bmp != null) {
            drawBitmapToCanvasWithOffsets(view, bmp, canvas)
            bmp.recycle()
            surfaceDrawn = true
        }
    }

}
