/*
 * Captures everything visible on an activity's screen into one bitmap by reading the window
 * manager's global lists of view roots and layout params through reflection. Each shown root that
 * belongs to the activity, or that is not a base application window, is recorded with its
 * on-screen frame. An activity root that shares a dialog's window token is then moved ahead of
 * that dialog. All roots are drawn in list order into a bitmap sized to the furthest right and
 * bottom edges, with dimming applied first for windows that ask for it. takeScreenshot is the
 * entry point, and any failure there becomes a logged null.
 */
package com.zalbetia.dxa.core.utils.screenshot

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import com.zalbetia.dxa.core.data.models.ViewRootData
import com.zalbetia.dxa.core.log.LogService
import java.lang.reflect.Field

internal class Screenshot(private val logService: LogService) {

    companion object {
        // The threshold to choose between high quality or low quality screenshots based on available devices memory
        private const val LOW_MEMORY_THRESHOLD_PERCENT = 5f

        /**
         * Searches the runtime class and then each superclass, stopping before Object, for a
         * declared field with this name, private ones included. The most-derived match wins, and
         * null is returned if no class has the field.
         */
        @Throws(IllegalAccessException::class)
        fun findFieldValue(fieldName: String, instance: Any): Any? {
            var clazz: Class<*> = instance::class.java
            var field: Field? = null
            while (clazz != Any::class.java) {
                field = clazz.declaredFields.firstOrNull { fieldName == it.name }
                if (field != null) {
                    break
                }
                clazz = clazz.superclass
            }
            field?.isAccessible = true
            return field?.get(instance)
        }
    }

    /**
     * A null activity returns null without logging; any exception from the capture, including a
     * failed cast of a reflected value, is logged and turned into null.
     */
    fun takeScreenshot(activity: Activity?): Bitmap? {
        return try {
            activity?.let(::captureActivity)
        } catch (e: Exception) {
            logService.logger
                .log("Screenshot::takeScreenshot -> Unable to take screenshot of activity ${activity?.javaClass?.name}", e)
            null
        }
    }

    @SuppressLint("PrivateApi", "BlockedPrivateApi")
    private fun captureActivity(activity: Activity): Bitmap? {
        val activityRoot = activity.windowManager

        // getFieldValue gives null on failure, so a missing field makes the list casts below
        // throw, and takeScreenshot catches that.
        val wmGlobal = getFieldValue("mGlobal", activityRoot)
        val mViewsField =
            wmGlobal?.let {
                getFieldValue(
                    "mRoots",
                    it
                )
            }
        val mParamsField =
            wmGlobal?.let {
                getFieldValue(
                    "mParams",
                    it
                )
            }

        // Converting objects returned to array type to pass in next instructions
        val mViews = (mViewsField as List<*>).map { it as Any }
            .toTypedArray()
        // mViews and mParams are parallel lists, so the same index in each refers to the same
        // window.
        val mParams = (mParamsField as List<WindowManager.LayoutParams>).toTypedArray()
        val viewRootDataList = mutableListOf<ViewRootData>()

        // Other activities' base windows are dropped, while dialogs, popups and other non-base
        // windows that are shown are kept.
        mViews.forEachIndexed { index, viewRoot ->
            val view = getFieldValue("mView", viewRoot) as View
            if (view.isShown) {
                if (view.toString().contains(activity.javaClass.simpleName) ||
                    mParams[index].type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                ) {
                    // A 1080×2274 view located at (0, 63) gets the frame Rect(0, 63, 1080, 2337).
                    val loc = IntArray(2)
                    view.getLocationOnScreen(loc)
                    val x = loc[0]
                    val y = loc[1]
                    viewRootDataList.add(
                        ViewRootData(
                            view = view,
                            winFrame = Rect(x, y, x + view.width, y + view.height),
                            layoutParams = mParams[index]
                        )
                    )
                }
            }
        }

        val mViewRoots: List<ViewRootData> = if (viewRootDataList.isEmpty()) {
            emptyList()
        } else {
            viewRootDataList
        }

        // Moves the activity root sharing a dialog's window token in front of that dialog
        if (mViewRoots.size > 1) {
            // This cast holds because, with more than one element, mViewRoots is the mutable list
            // built above.
            val roots = mViewRoots as MutableList<ViewRootData>
            for (dialogIndex in 0 until roots.size - 1) {
                val dialogRoot = roots[dialogIndex]
                if (dialogRoot.isDialogType) {
                    // The first dialog root without a window token ends the whole reordering pass,
                    // not just this iteration.
                    dialogRoot.windowToken ?: break
                    for (activityIndex in dialogIndex + 1 until roots.size) {
                        val activityRoot = roots[activityIndex]
                        if (activityRoot.isActivityType && activityRoot.windowToken === dialogRoot.windowToken) {
                            roots.remove(activityRoot)
                            // Roots [dialog, other, activity] with a shared token become
                            // [activity, dialog, other], so the activity is drawn first and the
                            // dialog lands on top.
                            roots.add(dialogIndex, activityRoot)
                            break
                        }
                    }
                }
            }
        }

        if (mViewRoots.isEmpty()) {
            logService.logger
                .log("Screenshot::createBitmap -> Unable to capture any view roots in ${activity.javaClass.name}")
            return null
        }

        // Get the biggest width and height between all roots
        var scaledBitmapWidth: Int = Int.MIN_VALUE
        var scaledBitmapHeight: Int = Int.MIN_VALUE

        // The bitmap spans from the screen origin to the furthest edge: frames with right edges
        // 1080 and 900 and bottoms 2337 and 1500 give 1080×2337.
        for (viewRootData in mViewRoots) {
            if (viewRootData.winFrame.right > scaledBitmapWidth) {
                scaledBitmapWidth = viewRootData.winFrame.right
            }
            if (viewRootData.winFrame.bottom > scaledBitmapHeight) {
                scaledBitmapHeight = viewRootData.winFrame.bottom
            }
        }

        logService.logger.log(
            "Screenshot::createBitmap -> maxWidth: $scaledBitmapWidth | maxHeight: $scaledBitmapHeight"
        )

        val newBitmap = getBitmapCompatibleWithMemory(
            scaledBitmapWidth,
            scaledBitmapHeight,
        )

        // Roots are drawn in list order, so later roots cover earlier ones.
        for (i in mViewRoots.indices) {
            val viewRoot = mViewRoots[i]
            val viewRootAttrs = viewRoot.layoutParams

            if ((viewRootAttrs.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                // Darkens everything drawn so far before this root is drawn; a dimAmount of 0.6
                // gives alpha 153 of black.
                Canvas(newBitmap).drawARGB((255 * viewRootAttrs.dimAmount).toInt(), 0, 0, 0)
            }

            // A fresh Canvas for each root stops translations from adding up across roots.
            val canvas = Canvas(newBitmap)
            canvas.translate(viewRoot.winFrame.left.toFloat(), viewRoot.winFrame.top.toFloat())
            viewRoot.view.draw(canvas)
        }

        return newBitmap
    }

    /**
     * this function is responsible for checking the memory required by our service and if it exceeds a certain threshold,
     * a bitmap with lower quality image is returned
     */
    private fun getBitmapCompatibleWithMemory(width: Int, height: Int): Bitmap {

        val runtime: Runtime = Runtime.getRuntime()

        // Get the maximum memory available to the application
        val maxMemory: Long = runtime.maxMemory()

        // Get the current memory usage
        val totalMemory: Long = runtime.totalMemory()
        val freeMemory: Long = runtime.freeMemory()
        val usedMemory: Long = totalMemory - freeMemory

        // Calculate the percentage of available memory
        val availableMemoryPercentage: Float = (1f - (usedMemory.toFloat() / maxMemory)) * 100f

        return if (availableMemoryPercentage <= LOW_MEMORY_THRESHOLD_PERCENT) {
            // RGB_565 takes 2 bytes per pixel and has no alpha, so a 1080×2337 bitmap needs about
            // 5.0 MB instead of about 10.1 MB with ARGB_8888.
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        } else {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        }
    }

    /**
     * Turns any reflection failure into a logged null, so callers get null instead of an
     * exception.
     */
    private fun getFieldValue(fieldName: String, instance: Any): Any? {
        return try {
            findFieldValue(fieldName, instance)
        } catch (e: Exception) {
            logService.logger.log("Screenshot::getFieldValue error: $e")
            null
        }
    }
}
