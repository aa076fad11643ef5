/*
 * Remembers the last window roots, their layout params and the wrapping ViewRootData list, and
 * decides when a new capture frame is due. refreshNeeded compares a fresh snapshot against the
 * cache, and updateRootViews stores it. isFrameChanged combines a sticky frameChanged flag with
 * the per-view draw flags and a three-second timer, and markDrawn clears the draw flags. dispose
 * unregisters every view's draw listener and drops all cached state.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.WindowManager

class ViewRootDataCache {
    private var rootViews: List<ViewRootData>? = null
    private var roots: Array<Any>? = null
    private var params: Array<WindowManager.LayoutParams?>? = null
    private var lastUpdated: Long = 0
    private var frameChanged: Boolean = false

    fun dispose() {
        rootViews?.forEach { it.dispose() }
        roots = null
        params = null
        rootViews = null
    }

    fun getRootViews(): List<ViewRootData>? = rootViews

    fun isFrameChanged(): Boolean {
        val now = System.currentTimeMillis()
        // Report a change at least once every 3 seconds
        if (now - lastUpdated > 3000) {
            // This branch returns true without looking at views or the flag, and leaves
            // frameChanged as it was.
            lastUpdated = now
            return true
        } else {
            // Once set here, frameChanged stays true until refreshNeeded reassigns it, because
            // markDrawn clears only the per-view flags.
            if (rootViews == null) frameChanged = true
            else if (rootViews!!.any { it.isViewChanged }) frameChanged = true
        }
        return frameChanged
    }

    fun markDrawn() {
        rootViews?.forEach { it.isViewChanged = false }
    }

    fun refreshNeeded(rootsNew: Array<Any>, paramsNew: Array<WindowManager.LayoutParams?>): Boolean {
        if (params == null || !params.contentEquals(paramsNew))  {
            frameChanged = true
            return true
        }
        if (rootViews == null || rootViews!!.size != rootsNew.size) {
            frameChanged = true
            return true
        }
        // Positions are refreshed in place only when the params and the root count both match,
        // even if the method then returns false.
        rootViews!!.forEach { it.checkViewPosition() }

        val refresh = roots == null || !roots.contentEquals(rootsNew)
        frameChanged = refresh
        return refresh
    }

    fun updateRootViews(rootsNew: Array<Any>, paramsNew: Array<WindowManager.LayoutParams?>, rootViewsNew: List<ViewRootData>) {
        this.roots = rootsNew
        this.params = paramsNew
        // Copies the list so later edits to the caller's list do not change the cache.
        this.rootViews = rootViewsNew.toList()
    }
}
