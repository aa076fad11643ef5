/*
 * Turns Bitmaps from a ViewRootDrawer into WebRTC screencast frames. initialize must run first to
 * store the SurfaceTextureHelper and observer. startCapture then creates one GL texture on the
 * helper's thread, wraps it in a flipped RGB TextureBuffer and starts the drawer. The drawer's
 * callback sends each Bitmap to the private onFrame, which posts work to the helper's handler: it
 * uploads the Bitmap into the bound texture when it changed, converts the buffer to I420 and hands
 * the frame to the observer. stopCapture and dispose stop the drawer, notify the observer and
 * delete the texture on that same thread.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import org.webrtc.CapturerObserver
import org.webrtc.SurfaceTextureHelper
import org.webrtc.TextureBufferImpl
import org.webrtc.ThreadUtils
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.YuvConverter

/**
 * VideoCapturer для захвата изображения приложения
 */
internal class ApplicationCapturer(private val viewRootDrawer: ViewRootDrawer) :
    VideoCapturer,
    VideoSink {

    /**
     * Set by initialize and cleared by dispose; it receives the start and stop events and every
     * captured frame.
     */
    private var capturerObserver: CapturerObserver? = null

    /**
     * Holds the single GL texture name. startCapture replaces the array each time, so
     * deleteTextures takes the current one before posting.
     */
    private lateinit var textures: IntArray
    private var surfaceTextureHelper: SurfaceTextureHelper? = null

    private var isDisposed = false
    private var captureStarted = false
    /**
     * Output frame size. startCapture pads the width, and getSize reports the padded value.
     */
    private var width = 0
    private var height = 0
    /**
     * Rotation given to outgoing frames; -1 is sent as 0.
     */
    private var frameRotation = -1

    private fun checkNotDisposed() {
        if (isDisposed) {
            throw IllegalStateException("Application capturer was disposed")
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    /**
     * Загружает Bitmap в текстуру и отсылает кадр наблюдателю
     * @param frame кадр для загрузки в текстуру
     * @param isTextureChanged true если текстуру нужно обновить из frame
     * @param buffer данные для рендеринга с помощью gl
     * @param startTimestampNs время начала захвата для вычисления timestamp кадра
     */
    private suspend fun onFrame(
        frame: Bitmap,
        isTextureChanged: Boolean,
        buffer: VideoFrame.TextureBuffer,
        startTimestampNs: Long
    ): Boolean {
        // Suspends the drawer's callback until the GL thread has taken the Bitmap, so the next
        // Bitmap is not handed over before this upload. It resumes with true on both paths.
        return suspendCoroutine { cont ->
            if (isDisposed) {
                cont.resume(true)
                return@suspendCoroutine
            }

            with(surfaceTextureHelper!!) {
                // Отсылаем на рендер
                handler.post {
                    // Only changed Bitmaps are uploaded. texImage2D writes into the texture that
                    // startCapture bound on this same handler thread, and nearest filtering keeps
                    // the pixels unblended.
                    if (isTextureChanged) {
                        GLES20.glTexParameteri(
                            GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MIN_FILTER,
                            GLES20.GL_NEAREST
                        )
                        GLES20.glTexParameteri(
                            GLES20.GL_TEXTURE_2D,
                            GLES20.GL_TEXTURE_MAG_FILTER,
                            GLES20.GL_NEAREST
                        )
                        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0)
                    }

                    // Resuming before the conversion lets the drawer continue while toI420 and
                    // delivery still run on the GL thread.
                    cont.resume(true)

                    val rotation = frameRotation
                    // The timestamp is in nanoseconds since startCapture, so a frame posted 33 ms
                    // after the start gets 33,000,000.
                    val timestamp = System.nanoTime() - startTimestampNs
                    val videoFrame = VideoFrame(
                        buffer.toI420(),
                        if (rotation == -1) 0 else rotation,
                        timestamp
                    )

                    capturerObserver?.onFrameCaptured(videoFrame)
                    // This drops the capturer's reference to the I420 buffer once the observer
                    // call returns, so an observer that keeps the frame must retain it itself.
                    videoFrame.release()
                }
            }
        }
    }

    override fun changeCaptureFormat(width: Int, height: Int, framerate: Int) {
        checkNotDisposed()

        // Only a running capture is restarted with the new format. Otherwise the call has no
        // effect, because the size is only read in startCapture.
        if (captureStarted) {
            stopCapture()
            startCapture(width, height, framerate)
        }
    }

    override fun dispose() {
        // Set first so that onFrame calls still in flight resume at once instead of using the
        // helper that is nulled below. Requires initialize to have run, since the helper is
        // dereferenced with !!.
        isDisposed = true
        viewRootDrawer.dispose()
        val helper = surfaceTextureHelper!!
        helper.stopListening()
        surfaceTextureHelper = null
        // The observer is told about the stop and the texture is deleted only if a capture was
        // running. The saved helper is used because the field is already null.
        if (captureStarted) {
            captureStarted = false
            capturerObserver!!.onCapturerStopped()
            deleteTextures(helper)
        }
        capturerObserver = null
    }

    fun getSize(): Pair<Int, Int> {
        return Pair(width, height)
    }

    override fun initialize(
        surfaceTextureHelper: SurfaceTextureHelper,
        context: Context,
        capturerObserver: CapturerObserver
    ) {
        checkNotDisposed()
        this.surfaceTextureHelper = surfaceTextureHelper
        this.capturerObserver = capturerObserver
        surfaceTextureHelper.startListening(this)
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        checkNotDisposed()

        this.width = width
        // Portrait sizes get 8 extra columns, then the width is rounded up to a multiple of 8. For
        // example, 720x1280 becomes 728 wide, and a landscape width of 1081 becomes
        // ceil(135.125)*8 = 1088. The height stays as given.
        if (height > width) this.width = this.width + 8

        if (this.width % 8 != 0) this.width = (ceil((this.width.toFloat() / 8)) * 8).toInt()
        this.height = height
        textures = IntArray(1)
        // Blocks until the texture is generated and bound on the helper's GL thread, so
        // textures[0] is valid when the buffer below is built.
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper!!.handler, Runnable {
            GLES20.glGenTextures(1, textures, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])
        })
        val flipMatrix = Matrix()
        // A vertical flip maps the Bitmap's top-down rows onto GL texture coordinates, whose
        // origin is at the bottom.
        flipMatrix.preScale(1f, -1f)
        val yuvConverter = YuvConverter()
        // One buffer is reused for every frame. Its null release callback means that releasing
        // frames never deletes the texture; stopCapture and dispose do that.
        val buffer = TextureBufferImpl(
            this.width,
            this.height,
            VideoFrame.TextureBuffer.Type.RGB,
            textures[0],
            flipMatrix,
            surfaceTextureHelper!!.handler,
            yuvConverter,
            null
        )

        val startTimeNs = System.nanoTime()
        captureStarted = true
        capturerObserver!!.onCapturerStarted(true)

        viewRootDrawer.startCapturing(onFrame = { frame, isTextureChanged ->
            this.onFrame(frame, isTextureChanged, buffer, startTimeNs)
        })
    }

    override fun stopCapture() {
        checkNotDisposed()
        // Requires initialize, because the observer and helper are dereferenced with !!.
        captureStarted = false
        viewRootDrawer.stopCapture()
        capturerObserver!!.onCapturerStopped()
        deleteTextures(surfaceTextureHelper!!)
    }

    /** Deletes the current texture on the helper's GL thread, where it was made. */
    private fun deleteTextures(helper: SurfaceTextureHelper) {
        val stale = textures
        helper.handler.post {
            GLES20.glDeleteTextures(1, stale, 0)
        }
    }

    override fun isScreencast(): Boolean {
        return true
    }

    override fun onFrame(videoFrame: VideoFrame) {
    }
}
