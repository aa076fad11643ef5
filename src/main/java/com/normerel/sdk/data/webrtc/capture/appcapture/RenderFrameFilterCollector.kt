/*
 * Passes only the view roots whose isShown() reports true to the wrapped downstream collector and
 * drops hidden ones without emitting anything.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import kotlinx.coroutines.flow.FlowCollector

internal class RenderFrameFilterCollector(
    private val downstream: FlowCollector<ViewRootData>,
) : FlowCollector<ViewRootData> {

    override suspend fun emit(value: ViewRootData) {
        if (value.isShown()) {
            downstream.emit(value)
        }
    }
}
