/*
 * Passes a view downstream only when drawer finds data's view as its root parent and the view is
 * attached to a window; other views are dropped, and the value must not be null.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class ConfidentialViewFilterCollector(
    private val downstream: FlowCollector<View?>,
    private val drawer: ViewRootDrawer,
    private val data: ViewRootData
) : FlowCollector<View?> {

    override suspend fun emit(value: View?) {
        val root = drawer.getRootParent(value!!)
        if (root == data.view && value.isAttachedToWindow) {
            downstream.emit(value)
        }
    }
}
