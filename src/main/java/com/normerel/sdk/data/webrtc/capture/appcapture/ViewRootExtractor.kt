package com.normerel.sdk.data.webrtc.capture.appcapture

import android.app.Activity
import android.view.WindowManager

import com.normerel.sdk.context.ContextWatcher

class ViewRootExtractor(
    private val contextWatcher: ContextWatcher
) {
    private val rootDataCache = ViewRootDataCache()
    private val rootReflection = ViewRootReflection()

    /**
     * Comparator for [ViewRootData] used by [getRootViews]. A left root with a
     * `null` `layoutParams` sorts first, otherwise a right root with a `null`
     * `layoutParams` sorts first; non-null pairs are ordered by window type.
     */
    private val viewRootComparator: (a: ViewRootData, b: ViewRootData) -> Int = { a, b ->
        val l = a.layoutParams
        val r = b.layoutParams
        if (l == null) -1 else if (r == null) 1 else l.type.compareTo(r.type)
    }

    /**
     * Re-orders [windowRoots] so dialogs come after their host activity window.
     * Without this they'd be drawn before the activity and hidden by it.
     */
    private fun ensureDialogsAreAfterItsParentActivities(
        windowRoots: MutableList<ViewRootData>
    ) {
        if (windowRoots.size <= 1) return

        // When windowRoots contains dialogs and the activities for these dialogs are also in the list,
        // swap the dialogs and the corresponding activities. Otherwise, the dialogs will be drawn first
        // and activities will be drawn over them, hiding them.
        for (index in 0 until windowRoots.size - 1) {
            val windowRoot = windowRoots[index]
            if (!windowRoot.isDialogType()) continue

            // A dialog without a token ends the whole pass, not just this dialog, so later roots
            // keep their order.
            val token = windowRoot.getWindowToken().takeIf { it != null } ?: return
            for (i in index + 1 until windowRoots.size) {
                val otherView = windowRoots[i]
                // Tokens are matched by reference, not by equals.
                if (otherView.isActivityType() && otherView.getWindowToken() === token) {
                    windowRoots.remove(otherView)
                    // The activity takes the dialog's slot and the dialog moves down by one. The
                    // next iteration sees this dialog again, but its activity now sits before it
                    // and won't match again.
                    windowRoots.add(index, otherView)
                    break
                }
            }
        }
    }

    /**
     * Shifts every root's `winFrame` so the leftmost / topmost rect is at
     * `(0, 0)`. The deltas are computed first and then applied in a second pass.
     */
    private fun offsetRootsTopLeft(roots: List<ViewRootData>) {
        // An empty list would leave both minimums at Int.MAX_VALUE, so the only caller skips empty
        // lists.
        var minTop = Int.MAX_VALUE
        var minLeft = Int.MAX_VALUE
        for (root in roots) {
            if (root.winFrame.top < minTop) minTop = root.winFrame.top
            if (root.winFrame.left < minLeft) minLeft = root.winFrame.left
        }
        for (root in roots) {
            // For example, roots at (0,63) and (40,200) shift to (0,0) and (40,137).
            root.winFrame.offset(-minLeft, -minTop)
        }
    }

    fun dispose() {
        rootDataCache.dispose()
    }

    fun getActivity(): Activity? {
        return contextWatcher.activity.value as Activity?
    }

    fun getRootViews(): List<ViewRootData> {
        // Having no current activity yields an empty list rather than an exception.
        val activity = getActivity() ?: return emptyList()

        val windowManager: WindowManager = activity.windowManager

        val windowManagerGlobal = rootReflection.globalWindowManager(windowManager)
        val arrayOfRoots = rootReflection.viewRoots(windowManagerGlobal)
        val arrayOfParams = rootReflection.layoutParams(windowManagerGlobal)
        // Without both arrays no frame can be built, so this throws instead of returning an empty
        // list.
        if (arrayOfRoots == null) {
            throw UnableToTakeScreenshotException("Failed to get mRoots in $activity")
        }
        if (arrayOfParams == null) {
            throw UnableToTakeScreenshotException("Failed to get mParams in $activity")
        }

        // Rebuilding, sorting and caching happen only when refreshNeeded reports a change;
        // otherwise the cached list is reused.
        if (rootDataCache.refreshNeeded(arrayOfRoots, arrayOfParams)) {
            rootDataCache.dispose()

            val rootViews = rootReflection.viewRootData(arrayOfRoots, arrayOfParams)
                .sortedWith { a, b -> viewRootComparator(a, b) }

            rootDataCache.updateRootViews(arrayOfRoots, arrayOfParams, rootViews)
        }

        val list = rootDataCache.getRootViews()?.toMutableList() ?: return emptyList()

        // Offsetting and dialog reordering run on every call, even on a reused cached list.
        if (list.isNotEmpty()) {
            offsetRootsTopLeft(list)
            ensureDialogsAreAfterItsParentActivities(list)
        }

        return list
    }

    fun isFrameChanged(): Boolean {
        return rootDataCache.isFrameChanged()
    }

    fun markDrawn() {
        rootDataCache.markDrawn()
    }
}
