/*
 * Turns view-tree callbacks into signals on shared flows. Draw passes and window focus changes
 * each request a screenshot, and scroll changes request a screenshot and also emit a scroll
 * signal. A signal is sent only while the core is running and both the experience and replay
 * consent checks pass. enable and disable attach and detach the same three listener instances, so
 * removal only matches when it is called on the same object that registered them.
 */
package com.zalbetia.dxa.core.observers

import android.view.View
import android.view.ViewTreeObserver
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.customerconsent.ValidateCustomerConsents
import com.zalbetia.dxa.core.flows.SharedFlows

internal class ViewTreeListeners(
    private val coreSdk: DXASdkCore,
    private val validateCustomerConsents: ValidateCustomerConsents,
    private val sharedFlows: SharedFlows
) {

    /**
     * tryEmit never suspends; if the flow cannot accept the value right away it returns false and
     * the signal is dropped.
     */
    val onDrawListener = ViewTreeObserver.OnDrawListener {
        coreSdk.logger.log("📹 ViewTreeListeners::OnDrawListener")
        // The check runs on every draw, so consent changes take effect on the next frame without
        // re-registering.
        if (coreSdk.running && validateCustomerConsents.canCollectExperienceData() && validateCustomerConsents.canCollectReplayData()) {
            sharedFlows.screenshotsMutableSharedFlow.tryEmit(Unit)
        }
    }

    /**
     * The focus value is ignored; both gaining and losing focus request a screenshot.
     */
    val onWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { _ ->
        coreSdk.logger.log("📹  ViewTreeListeners::OnWindowFocusChangeListener")
        if (coreSdk.running && validateCustomerConsents.canCollectExperienceData() && validateCustomerConsents.canCollectReplayData()) {
            sharedFlows.screenshotsMutableSharedFlow.tryEmit(Unit)
        }
    }

    val onScrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        coreSdk.logger.log("📹  ViewTreeListeners::OnScrollChangedListener")
        if (coreSdk.running && validateCustomerConsents.canCollectExperienceData() && validateCustomerConsents.canCollectReplayData()) {
            sharedFlows.screenshotsMutableSharedFlow.tryEmit(Unit)
            sharedFlows.scrollsMutableSharedFlow.tryEmit(Unit)
        }
    }

    fun disable(view: View) {
        val viewTreeObserver = view.viewTreeObserver
        // If the view returns no observer, nothing is removed.
        viewTreeObserver?.apply {
            removeOnDrawListener(onDrawListener)
            removeOnWindowFocusChangeListener(onWindowFocusChangeListener)
            removeOnScrollChangedListener(onScrollChangedListener)
        }
    }

    fun enable(view: View) {
        val viewTreeObserver = view.viewTreeObserver
        viewTreeObserver?.apply {
            addOnDrawListener(onDrawListener)
            addOnWindowFocusChangeListener(onWindowFocusChangeListener)
            addOnScrollChangedListener(onScrollChangedListener)
        }
    }

}
