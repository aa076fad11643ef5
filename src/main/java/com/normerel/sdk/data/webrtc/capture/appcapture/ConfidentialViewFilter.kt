/*
 * Wraps a view flow so that only views under data's root view that are attached to a window reach
 * the collector.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ConfidentialViewFilter(
    private val source: Flow<View?>,
    private val drawer: ViewRootDrawer,
    private val data: ViewRootData
) : Flow<View?> {

    override suspend fun collect(collector: FlowCollector<View?>) {
        source.collect(ConfidentialViewFilterCollector(collector, drawer, data))
    }
}
