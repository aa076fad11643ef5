/*
 * Web-view counterpart of the view filter, which wraps the source so that only web views under
 * data's root view that are attached to a window reach the collector.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebViewConfidentialFilter(
    private val source: Flow<WebView?>,
    private val drawer: ViewRootDrawer,
    private val data: ViewRootData
) : Flow<WebView?> {

    override suspend fun collect(collector: FlowCollector<WebView?>) {
        source.collect(WebViewConfidentialFilterCollector(collector, drawer, data))
    }
}
