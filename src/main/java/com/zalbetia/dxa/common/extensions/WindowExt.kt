/*
 * Swaps a window's Window.Callback for a replacement and parks the previous one in
 * WindowCallbackDataSource under a screen id, so it can be put back later. It also attaches or
 * detaches one transition listener across all eight window transitions. enableWindowCallback must
 * run before disableWindowCallback for the same id; otherwise disable finds nothing to restore and
 * leaves the current callback in place.
 */
package com.zalbetia.dxa.common.extensions

import android.os.Build
import android.transition.Transition
import android.view.Window
import androidx.annotation.RequiresApi
import com.zalbetia.dxa.common.internal.adapters.DXATransitionListenerAdapter
import com.zalbetia.dxa.common.internal.logic.WindowCallbackDataSource

internal fun Window.enableWindowCallback(
    screenId: Long,
    windowCallback: Window.Callback,
    windowCallbackDataSource: WindowCallbackDataSource
) {
    // Saved before the assignment below, because afterwards callback already refers to the
    // replacement and the previous one could not be recovered.
    windowCallbackDataSource.put(screenId, callback)
    callback = windowCallback
}

internal fun Window.disableWindowCallback(
    screenId: Long,
    windowCallbackDataSource: WindowCallbackDataSource
) {
    // If nothing was saved, the window keeps whatever callback it has now.
    windowCallbackDataSource.get(screenId)?.let {
        callback = it
    }
    windowCallbackDataSource.clear(screenId)
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal fun Window.addTransitionListeners(listener: DXATransitionListenerAdapter) {
    // Each getter returns null when that transition is unset, and such slots are skipped, so a
    // transition set after this call gets no listener.
    this.enterTransition?.addListener(listener)
    this.exitTransition?.addListener(listener)
    this.reenterTransition?.addListener(listener)
    this.returnTransition?.addListener(listener)
    this.sharedElementEnterTransition?.addListener(listener)
    this.sharedElementExitTransition?.addListener(listener)
    this.sharedElementReenterTransition?.addListener(listener)
    this.sharedElementReturnTransition?.addListener(listener)
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
internal fun Window.removeTransitionListeners(listener: DXATransitionListenerAdapter) {
    // Mirrors the add calls, so the same listener instance must be passed.
    this.enterTransition?.removeListener(listener)
    this.exitTransition?.removeListener(listener)
    this.reenterTransition?.removeListener(listener)
    this.returnTransition?.removeListener(listener)
    this.sharedElementEnterTransition?.removeListener(listener)
    this.sharedElementExitTransition?.removeListener(listener)
    this.sharedElementReenterTransition?.removeListener(listener)
    this.sharedElementReturnTransition?.removeListener(listener)
}
