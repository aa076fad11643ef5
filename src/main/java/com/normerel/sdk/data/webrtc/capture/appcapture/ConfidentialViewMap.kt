/*
 * Wraps a view flow so that each item marks web-view cleanup as needed on the drawer and then
 * passes through unchanged.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConfidentialViewMap(
    private val source: Flow<View?>,
    private val drawer: ViewRootDrawer
) : Flow<View?> {

    override suspend fun collect(collector: FlowCollector<View?>) {
        source.collect(ConfidentialViewMapCollector(collector, drawer))
    }
}
