/*
 * Captures the app's window roots into bitmaps at a paced rate, covers confidential views with
 * filled rectangles, and hands each frame to a caller callback. startCapturing launches a loop
 * that calls doCapture. doCapture either composes a Flutter frame with the pointer roots drawn
 * over it, or asks makeScreenShot for a frame of all roots. makeScreenShot renders through
 * renderFrameNew only when the extractor reports a change, the cache is empty or a surface is
 * present; otherwise it reuses the cached bitmap. renderFrameNew gathers each root's confidential
 * bounds, draws the root on the main thread, then paints over those bounds.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import androidx.palette.graphics.Palette
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.util.ConfidentialViewBuffer
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ViewRootDrawer(
    private val coroutineScope: CoroutineScope,
    internal val viewRootExtractor: ViewRootExtractor,
    private val configurationWatcher: ConfigurationWatcher,
    internal val confidentialViewBuffer: ConfidentialViewBuffer,
) {

    private val fpsCounter: FpsCounter by lazy { FpsCounter() }

    internal val drawerCache: ViewRootDrawerCache by lazy { ViewRootDrawerCache() }

    internal val surfaceProcessor: SurfaceProcessor by lazy { SurfaceProcessor() }

    private var captureJob: Job? = null

    /**
     * Starts true and is set again by startCapturing; stopCapture clears it so the loop exits at
     * its next check even if cancellation has not yet landed.
     */
    @Volatile private var captureRunning = true

    /**
     * Shared by every masked region; its color is overwritten per region, so a region whose sample
     * has no dominant color reuses the previous region's color, starting from red.
     */
    private val hidePaint = Paint().apply {
        isAntiAlias = true
        color = Color.RED
        style = Paint.Style.FILL
        strokeWidth = 10f
    }

    init {
        // Seeds the cache synchronously so doCapture can read the density before the collector
        // below has run.
        drawerCache.run {
            screenConfig = configurationWatcher.screenConfig.value
        }
        coroutineScope.launch {
            configurationWatcher.screenConfig.collect {
                drawerCache.run {
                    val ac = viewRootExtractor.getActivity()
                    // App bounds are computed once, on the first configuration value seen while an
                    // activity is available; later values leave a known limit untouched.
                    if (appBoundsLimit == null && ac != null) {
                        updatedAppBounds(ac, it)
                    }
                }
            }
        }
    }

    /**
     * Expects bounds in bitmap coordinates; each rectangle is filled with the dominant color
     * sampled from that same region of the bitmap, so the mask blends with the surroundings.
     */
    private fun applyConfidentiality(canvas: Canvas, bounds: MutableList<Rect>, maskBuilder: Palette.Builder) {
        bounds
            .filter { !it.isEmpty } // Remove views with empty size.
            .forEach {
                try {
                    maskBuilder.setRegion(it.left, it.top, it.right, it.bottom)
                    val mask = maskBuilder.generate()
                    hidePaint.color = mask.getDominantColor(hidePaint.color)
                    canvas.drawRect(it, hidePaint)
                } catch (e: Exception) {
                    // The list is emptied on both the failure and the success path, so a root's
                    // bounds are never painted twice across frames.
                    bounds.clear()
                    throw e
                }
            }

        bounds.clear()
    }

    internal suspend fun collectConfidentialBounds(root: ViewRootData) {
        // Bounds are stored relative to the window so that renderFrameNew can shift them back by
        // the same winFrame after drawing; e.g. a view at screen (100,300) sized 200x50 in a
        // window whose frame top is 80 is stored as (100,220,300,270).
        ConfidentialViewRefMap(confidentialViewBuffer.confidentialViews.asFlow())
            .filterNotNull() // Views already collected are skipped;
            .map { view ->
                // Bounds of the view on the screen;
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                view to Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            }
            .map { (view, bounds) -> getRootParent(view) to bounds } // Root view holding the view;
            .distinctUntilChanged()
            .filter { (rootView, _) -> rootView == root.view } // Keep views located on this window;
            .collect { (_, bounds) ->
                bounds.offset(-root.winFrame.left, -root.winFrame.top) // Calculate bounds relative to window
                root.confidentialBounds.add(bounds)
            }
    }

    internal suspend fun collectWebViewConfidentialBounds(root: ViewRootData) {
        // Same pipeline as collectConfidentialBounds, fed from the web view buffer; both add into
        // the one confidentialBounds list of the root.
        WebViewRefMap(confidentialViewBuffer.confidentialWebViews.asFlow())
            .filterNotNull() // Web views already collected are skipped;
            .map { view ->
                // Bounds of the web view on the screen;
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                view to Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
            }
            .map { (view, bounds) -> getRootParent(view) to bounds } // Root view holding the web view;
            .distinctUntilChanged()
            .filter { (rootView, _) -> rootView == root.view } // Keep web views located on this window;
            .collect { (_, bounds) ->
                bounds.offset(-root.winFrame.left, -root.winFrame.top) // Calculate bounds relative to window
                root.confidentialBounds.add(bounds)
            }
    }

    private fun createBitmap(viewDataList: List<ViewRootData>) : Bitmap {
        // Starting at Int.MIN_VALUE means that if no root is shown both stay negative and the
        // exception below is thrown.
        var width = Int.MIN_VALUE
        var height = Int.MIN_VALUE

        // The bitmap spans from the origin to the farthest right and bottom edge of the shown
        // roots; a root ending at (1080,2340) and a dialog ending at (900,1500) give a 1080x2340
        // bitmap.
        viewDataList.forEach { viewRootData ->
            if (viewRootData.isShown()) {
                if (viewRootData.winFrame.right > width) {
                    width = viewRootData.winFrame.right
                }
                if (viewRootData.winFrame.bottom > height) {
                    height = viewRootData.winFrame.bottom
                }
            }
        }

        if (height > 0 && width > 0) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }

        throw UnableToTakeScreenshotException("ViewRootData size must be > 0")
    }

    private suspend fun doCapture(onFrame: suspend  (bitmap: Bitmap, sdkInternal: Boolean) -> Unit) {
        // Any failure, including one thrown by makeScreenShot when there are no roots, is only
        // logged and no frame is delivered for this tick.
        runCatching {
            // The app bounds are calculated once, as long as they are not known yet.
            if (drawerCache.appBoundsLimit == null) {
                viewRootExtractor.getActivity()?.let {
                    val screenConfig = configurationWatcher.screenConfig.value
                    drawerCache.updatedAppBounds(it, screenConfig)
                }
            }

            val composedFrame2Send = confidentialViewBuffer.flutterDelegate?.getFrame()?.let { flutterFrame ->
                val density = drawerCache.screenConfig.density
                // Flutter frames are scaled by screen density to match the native view size; a
                // 400x800 frame at density 2.75 becomes 1100x2200.
                Bitmap.createScaledBitmap(
                    flutterFrame,
                    (flutterFrame.width * density).toInt(),
                    (flutterFrame.height * density).toInt(),
                    true
                )
                    .also {
                        try {
                            // Only pointer roots are drawn over the Flutter frame, at the origin
                            // of the scaled bitmap.
                            makeScreenShot(true).let { frameData2Render ->
                                Canvas(it).drawBitmap(frameData2Render.frame, 0f, 0f, null)
                            }
                        } catch (e: UnableToTakeScreenshotException) {
                            // The flutter frame is sent without the native views.
                        }
                    }
            }

            if (composedFrame2Send != null) {
                // Composed Flutter frames are always reported with the second argument true.
                onFrame(composedFrame2Send, true)
            } else {
                makeScreenShot(false).let { frame2Send ->
                    onFrame(frame2Send.frame, frame2Send.isChanged)
                }
            }

        }.onFailure {
            Logger.w("Frame capture error: ${it.localizedMessage}")
        }
    }

    internal suspend fun drawRootToBitmap(initialization: (suspend () -> Unit)? = null, canvas: Canvas, it: ViewRootData, frameCaptured: (suspend () -> Unit)? = null) : ViewRootData {
        // Draw the dim behind the root if its window asks for it
        it.layoutParams?.run {
            if ((this.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                // Drawn before the translate and over the whole canvas, so it dims every root
                // already drawn beneath; a dimAmount of 0.6 gives alpha 153.
                canvas.drawARGB((255 * this.dimAmount).toInt(), 0, 0, 0)
            }
        }

        // The translate and scale apply to this root only; the restore inside the main-thread
        // block returns the canvas to bitmap coordinates for the next root.
        canvas.save()

        canvas.translate(
            it.winFrame.left + it.view.translationX,
            it.winFrame.top + it.view.translationY,
        )

        canvas.scale(it.view.scaleX, it.view.scaleY)

        // View.draw has to run on the main thread; the optional hooks run there too, directly
        // before and after the draw.
        withContext(Dispatchers.Main) {
            initialization?.invoke()

            it.view.draw(canvas)

            canvas.restore()

            frameCaptured?.invoke()
        }

        return it
    }

    internal fun getRootParent(view: View): View {
        // Climbs parent by parent and stops at the view whose parent has no parent, which is the
        // root view compared against ViewRootData.view.
        return if (view.parent != null && view.parent.parent != null) getRootParent(view.parent as View)
        else view
    }

    /**
     * Runs before a root is drawn: gathers the confidential bounds of its views and web views, as
     * renderFrameNew does.
     */
    internal suspend fun renderFramePreDraw(data: ViewRootData) {
        collectConfidentialBounds(data)
        collectWebViewConfidentialBounds(data)
    }

    /**
     * Runs after a root is drawn: its content counts as drawn until it changes again.
     */
    internal fun renderFrameAfterDraw(data: ViewRootData) {
        data.isViewChanged = false
    }

    /**
     * Renders the root views when the frame changed or nothing is cached yet,
     * otherwise returns the cached frame unless a surface is present.
     */
    private suspend fun makeScreenShot(surfaceFilter: Boolean) : FrameData {
        // With surfaceFilter true an empty result also throws below, which doCapture treats as
        // sending the Flutter frame alone.
        val viewRootDataList = viewRootExtractor.getRootViews().let { list ->
            when (surfaceFilter) {
                true -> list.filter { it.isPointer } // Only pointer roots are drawn over the flutter frame
                false -> list
            }
        }

        if (viewRootDataList.isEmpty()) {
            throw UnableToTakeScreenshotException("Unable to capture any view data")
        }

        val bitmap = when {
            // Only this branch stores the frame and marks the extractor as drawn; the surface
            // branch renders fresh on every call without touching the cache.
            viewRootExtractor.isFrameChanged() || drawerCache.isEmpty -> {
                renderFrameNew(viewRootDataList).let {
                    drawerCache.putFrameCache(it)
                    viewRootExtractor.markDrawn()
                    it
                }
            }
            !drawerCache.isSurfacePresent -> {
                drawerCache.cachedFrame
            }
            else -> renderFrameNew(viewRootDataList)
        }

        return FrameData(bitmap!!, true)
    }

    private suspend fun renderFrameNew(viewRootDataList: List<ViewRootData>) : Bitmap {
        val bitmap = createBitmap(viewRootDataList)
        val canvas = Canvas(bitmap)

        viewRootDataList.asFlow()
            .filter { !it.isInvalid && it.layoutParams != null }
            .map { data ->
                data.apply {
                    collectConfidentialBounds(this)
                    collectWebViewConfidentialBounds(this)
                }
                // Draw the root and pass on the confidential bounds gathered for it;
                drawRootToBitmap(canvas = canvas, it = data).run {
                    // Moves the stored window-relative bounds back to bitmap coordinates before
                    // masking, undoing the offset applied during collection.
                    confidentialBounds.onEach { rect -> rect.offset(winFrame.left, winFrame.top) }
                }
            }
            .collect { bounds ->
                applyConfidentiality(
                    canvas,
                    bounds,
                    Palette.from(bitmap)
                )
            }

        return bitmap
    }

    fun dispose() {
        // Accessing surfaceProcessor here creates it if nothing has used it yet.
        stopCapture()
        surfaceProcessor.dispose()
    }

    fun startCapturing(onFrame: suspend  (bitmap: Bitmap, sdkInternal: Boolean) -> Unit) {
        val fps = 24
        // Serves as the delay in milliseconds between captures and carries over across loop
        // iterations, starting at zero.
        var addFps = 0L

        captureRunning = true
        captureJob = coroutineScope.launch {

            if (!captureRunning) return@launch

            var currentFps: Int

            // One frame is captured immediately, before any pacing.
            doCapture(onFrame)

            while (true) {
                // Adjust the delay between frames towards the target fps
                fpsCounter.countFps().takeIf { it > 0 }?.let {
                    currentFps = it
                    val difFactor = currentFps - fps
                    // The step depends on how far the measured rate is above the target; e.g. 70
                    // fps gives a difference of 46 and adds 10 ms, 50 fps adds 5 ms, 30 fps adds 1
                    // ms. Below the target the difference is negative, so the step is always 1 ms
                    // and the delay never drops under zero.
                    val fpsFactor = when {
                        difFactor > 40 -> 10
                        difFactor > 20 -> 5
                        else -> 1
                    }
                    if (currentFps > fps) {
                        addFps += fpsFactor
                    } else if (currentFps < fps) {
                        if (fps > 0) {
                            addFps = (addFps - fpsFactor).coerceAtLeast(0L)
                        }
                    }
                }

                delay(addFps)

                // Checked after the delay so a stop requested during the wait skips the next
                // capture.
                if (!captureRunning) break

                doCapture(onFrame)
            }
        }
    }

    fun stopCapture() {
        captureRunning = false
        captureJob?.cancel()
        captureJob = null

        // Also releases the extractor, so a later startCapturing runs against the extractor in
        // whatever state its dispose leaves it.
        viewRootExtractor.dispose()
    }

}
