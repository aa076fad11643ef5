/*
 * Forwards each upstream value as a WebView and passes null through unchanged; a non-null WebView
 * also flags the confidential view buffer for WebView clean-up.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView

import kotlinx.coroutines.flow.FlowCollector

internal class WebViewBoundsCollector<T>(
    private val downstream: FlowCollector<WebView?>,
    private val drawer: ViewRootDrawer
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        var webView: WebView? = null
        if (value != null) {
            webView = value as WebView
            drawer.confidentialViewBuffer.webViewsCleanUpNeeded = true
        }
        downstream.emit(webView)
    }
}
