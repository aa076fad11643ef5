/*
 * Reads the window manager's internal global registry through reflection to list every attached
 * root view with its layout params. ViewRootExtractor calls globalWindowManager first, passes its
 * result to viewRoots and layoutParams, and then hands both arrays to viewRootData. viewRootData
 * turns them into ViewRootData entries with on-screen frames.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.view.View
import android.view.WindowManager

import java.lang.reflect.Field
import com.normerel.sdk.util.OVERLAY_VIEW_TAG

class ViewRootReflection {

    /**
     * Walks the Java class hierarchy of [clazz] looking for a field whose name
     * equals [fieldName]. Throws [NoSuchFieldException] when not found.
     */
    private fun findField(fieldName: String, clazz: Class<*>): Field {
        var current: Class<*> = clazz
        // The walk stops before Object, so fields declared on Object itself are never matched.
        while (current != Any::class.java) {
            for (field in current.declaredFields) {
                if (fieldName == field.name) return field
            }
            current = current.superclass
        }
        throw NoSuchFieldException("Field $fieldName not found for class $clazz")
    }

    /**
     * Reads an instance field by [fieldName] reflectively. `isAccessible = true`
     * bypasses both package-private and private modifiers.
     */
    private fun getFieldValue(fieldName: String, objectToGetClass: Any): Any {
        val field = findField(fieldName, objectToGetClass::class.java)
        field.isAccessible = true
        return field.get(objectToGetClass)
    }

    fun globalWindowManager(windowManager: WindowManager): Any {
        return getFieldValue("mGlobal", windowManager)
    }

    fun layoutParams(windowManagerGlobal: Any): Array<WindowManager.LayoutParams?>? {
        // A value that is not a List yields null, which ViewRootExtractor turns into
        // UnableToTakeScreenshotException.
        return (getFieldValue("mParams", windowManagerGlobal) as? List<WindowManager.LayoutParams?>)?.toTypedArray()
    }

    fun viewRootData(
        roots: Array<Any>,
        params: Array<WindowManager.LayoutParams?>
    ): List<ViewRootData> {
        val result = mutableListOf<ViewRootData>()

        // Roots and params are paired by index; a missing params entry becomes null, and the
        // extractor's comparator sorts that root first.
        roots.indices.forEach { i ->
            val nextRootView = getFieldValue("mView", roots[i]) as View

            val location = IntArray(2)
            // getLocationOnScreen fills [x, y], so a 100x50 view at (10, 20) gets the frame
            // Rect(10, 20, 110, 70).
            nextRootView.getLocationOnScreen(location)
            val x = location[0]
            val y = location[1]

            result += ViewRootData(
                nextRootView,
                Rect(x, y, x + nextRootView.width, y + nextRootView.height),
                if (i < params.size) params[i] else null,
                isPointer = nextRootView.tag == OVERLAY_VIEW_TAG
            )
        }

        return result
    }

    fun viewRoots(windowManagerGlobal: Any): Array<Any>? {
        // As with mParams, a non-List value becomes null, and the extractor reports that as a
        // failed capture.
        return (getFieldValue("mRoots", windowManagerGlobal) as? List<Any>)?.toTypedArray()
    }
}
