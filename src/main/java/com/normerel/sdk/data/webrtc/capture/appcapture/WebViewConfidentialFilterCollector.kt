/*
 * Forwards a web view only if drawer's root parent lookup returns data's view and the web view is
 * attached to a window; other web views are dropped, and the value must not be null.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView
import kotlinx.coroutines.flow.FlowCollector

internal class WebViewConfidentialFilterCollector(
    private val downstream: FlowCollector<WebView?>,
    private val drawer: ViewRootDrawer,
    private val data: ViewRootData
) : FlowCollector<WebView?> {

    override suspend fun emit(value: WebView?) {
        val root = drawer.getRootParent(value!!)
        if (root == data.view && value.isAttachedToWindow) {
            downstream.emit(value)
        }
    }
}
