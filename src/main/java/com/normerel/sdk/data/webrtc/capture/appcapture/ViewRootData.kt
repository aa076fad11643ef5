/*
 * Wraps one window root view together with its screen frame and layout params. On construction it
 * registers a draw listener that sets isViewChanged each time the view tree draws, so dispose must
 * be called to unregister it. checkViewPosition rewrites winFrame in place from the view's current
 * on-screen location and size. The type and token checks read layoutParams and return false or
 * null when it is null.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.os.IBinder
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

class ViewRootData(
    val view: View,
    val winFrame: Rect,
    val layoutParams: WindowManager.LayoutParams?,
    val isPointer: Boolean
) {
    var confidentialBounds: MutableList<Rect> = ArrayList()
    /**
     * Raised by the draw listener; nothing in this class clears it, so the consumer resets it
     * after capturing.
     */
    var isViewChanged: Boolean = false


    private val viewOnDrawnListener = ViewTreeObserver.OnDrawListener {
        isViewChanged = true
    }

    init {
        view.viewTreeObserver.addOnDrawListener(viewOnDrawnListener)
    }

    fun dispose() {
        view.viewTreeObserver.removeOnDrawListener(viewOnDrawnListener)
    }

    fun checkViewPosition() {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        val x = loc[0]
        val y = loc[1]

        // The Rect is mutated rather than replaced, so any holder of winFrame sees the new bounds;
        // a 100x50 view at (10, 20) yields (10, 20, 110, 70).
        if (winFrame.left != x) winFrame.left = x
        if (winFrame.top != y) winFrame.top = y

        val newRight = x + view.width
        if (winFrame.right != newRight) winFrame.right = newRight

        val newBottom = y + view.height
        if (winFrame.bottom != newBottom) winFrame.bottom = newBottom
    }

    /**
     * A root whose view is no longer attached, or whose window frame is empty, has nothing to
     * draw.
     */
    val isInvalid: Boolean
        get() = !view.isAttachedToWindow || winFrame.isEmpty

    fun isShown(): Boolean {
        return view.isShown
    }

    fun isActivityType(): Boolean {
        return layoutParams?.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
    }

    fun isDialogType(): Boolean {
        return layoutParams?.type == WindowManager.LayoutParams.TYPE_APPLICATION
    }

    fun getWindowToken(): IBinder? {
        return layoutParams?.token
    }
}
