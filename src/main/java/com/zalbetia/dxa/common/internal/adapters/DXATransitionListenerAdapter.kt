package com.zalbetia.dxa.common.internal.adapters

import android.transition.Transition

/**
 * Transition listener with empty callbacks, so users override only the ones they need.
 */
internal open class DXATransitionListenerAdapter : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {}

    override fun onTransitionEnd(transition: Transition) {}

    override fun onTransitionCancel(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionResume(transition: Transition) {}
}
