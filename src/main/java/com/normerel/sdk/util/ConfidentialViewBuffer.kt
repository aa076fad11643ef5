/*
 * Keeps the set of screen areas to be treated as confidential: rectangles keyed by an id, ordinary
 * views, and WebViews. Views are held through weak references so marking them does not keep them
 * alive. Set calls skip nulls and views already present, logging instead, and unset calls remove
 * the matching entry. cleanup rebuilds the lists without entries whose view has been collected.
 */
package com.normerel.sdk.util

import android.graphics.Rect
import android.webkit.WebView
import com.normerel.sdk.FlutterDelegate
import java.lang.ref.WeakReference

internal class ConfidentialViewBuffer {

    private val confidentialRect: MutableMap<String, Rect> = mutableMapOf()
    var confidentialViews: MutableList<WeakReference<android.view.View>> = mutableListOf()
        private set

    var confidentialWebViews: MutableList<WeakReference<WebView>> = mutableListOf()
        private set
    var flutterDelegate: FlutterDelegate? = null
    var viewsCleanUpNeeded: Boolean = false
    var webViewsCleanUpNeeded: Boolean = false
    /**
     * Returns the index of the first live reference equal to view, or -1; a cleared reference has
     * get() == null and never matches.
     */
    private fun isViewStored(view: android.view.View): Int {
        confidentialViews.forEachIndexed { index, weakReference ->
            if (weakReference.get() != null && weakReference.get() == view) return index
        }
        return -1
    }

    private fun isWebViewStored(view: WebView): Int {
        confidentialWebViews.forEachIndexed { index, weakReference ->
            if (weakReference.get() != null && weakReference.get() == view) return index
        }
        return -1
    }

    fun cleanup(
        forApps: Boolean = false,
        forWebViews: Boolean = false,
    ) {
        if (forApps) {
            // Assigns a new list holding only live references, so anyone still holding the
            // previous list object keeps its stale entries.
            confidentialViews = confidentialViews.filter { it.get() != null }.toList().toMutableList()
        }
        if (forWebViews) {
            confidentialWebViews =
                confidentialWebViews.filter { it.get() != null }.toList().toMutableList()
        }
    }

    /**
     * Returns a copy, so later set or unset calls do not change a list already handed out.
     */
    val confidentialityRectangles: List<Rect>
        get() = confidentialRect.values.toList()

    fun setConfidential(
        id: String,
        rect: Rect,
    ) {
        // Reusing an id replaces its rectangle: setting "a" to r1 and then to r2 leaves only r2.
        confidentialRect[id] = rect
    }

    fun unsetConfidential(id: String) {
        confidentialRect.remove(id)
    }

    fun setConfidential(view: android.view.View?) {
        if (view != null) {
            if (isViewStored(view) == -1) {
                confidentialViews.add(WeakReference(view))
            } else {
                Logger.w("Can not set confidential view: already added")
            }
        } else {
            Logger.e("Can not set confidential view: null reference")
        }
    }

    fun unsetConfidential(view: android.view.View?) {
        if (view != null) {
            val index = isViewStored(view)
            if (index != -1) confidentialViews.removeAt(index)
        } else {
            Logger.e("Can not unset confidential view: null reference")
        }
    }

    /**
     * unsetWebView picks the list to search. A WebView added with setWebView = false lives in
     * confidentialViews, so it must be removed with false as well.
     */
    fun unsetConfidential(
        view: WebView?,
        unsetWebView: Boolean,
    ) {
        if (view != null) {
            if (unsetWebView) {
                val index = isWebViewStored(view)
                if (index != -1) confidentialWebViews.removeAt(index)
            } else {
                val index = isViewStored(view)
                if (index != -1) confidentialViews.removeAt(index)
            }
        } else {
            Logger.e("Can't unset confidential WebView: null reference")
        }
    }

    /**
     * setWebView = true stores the WebView in confidentialWebViews; false stores it in
     * confidentialViews like any other view. Duplicates are checked only within the chosen list.
     */
    fun setConfidential(
        view: WebView?,
        setWebView: Boolean,
    ) {
        if (view != null) {
            if (setWebView) {
                if (isWebViewStored(view) == -1) {
                    confidentialWebViews.add(WeakReference(view))
                } else {
                    Logger.w("Can not set confidential WebView: already added")
                }
            } else {
                if (isViewStored(view) == -1) {
                    confidentialViews.add(WeakReference(view))
                } else {
                    Logger.w("Can not set confidential WebView: already added")
                }
            }
        } else {
            Logger.e("Can't set confidential WebView: null reference")
        }
    }
}
