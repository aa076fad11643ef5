/*
 * Wraps a WebView flow so that each collector receives values through WebViewBoundsCollector,
 * which marks clean-up as needed for every non-null WebView.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebViewBoundsFlow(
	private val upstream: Flow<WebView?>,
	private val drawer: ViewRootDrawer
) : Flow<WebView?> {
	override suspend fun collect(collector: FlowCollector<WebView?>) {
		upstream.collect(WebViewBoundsCollector(collector, drawer))
	}
}
