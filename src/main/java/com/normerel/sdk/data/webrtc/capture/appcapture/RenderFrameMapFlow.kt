/*
 * Maps a flow of view roots to confidential-rectangle lists by collecting upstream through
 * RenderFrameMapCollector, which draws every root into the single canvas given here.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Canvas
import android.graphics.Rect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RenderFrameMapFlow(
    private val upstream: Flow<ViewRootData>,
    private val drawer: ViewRootDrawer,
    private val canvas: Canvas,
) : Flow<List<Rect>> {

    override suspend fun collect(collector: FlowCollector<List<Rect>>) {
        upstream.collect(RenderFrameMapCollector(collector, drawer, canvas))
    }
}
