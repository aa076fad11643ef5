/*
 * Filters a view-root flow by wrapping each collector in RenderFrameFilterCollector, so only shown
 * roots reach it; upstream runs only when collected.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RenderFrameFilterFlow(
	private val upstream: Flow<ViewRootData>,
) : Flow<ViewRootData> {

	override suspend fun collect(collector: FlowCollector<ViewRootData>) {
		upstream.collect(RenderFrameFilterCollector(collector))
	}
}
