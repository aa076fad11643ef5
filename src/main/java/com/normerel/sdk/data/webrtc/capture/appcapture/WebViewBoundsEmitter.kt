/*
 * Suspends on each WebView until its evaluateJavascript callback returns, then appends the parsed
 * rectangles to this view root's confidential bounds. The query string comes from JSMapper.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.webkit.WebView

import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.suspendCoroutine

internal class WebViewBoundsEmitter(
    private val viewRootData: ViewRootData
) : FlowCollector<WebView?> {

    override suspend fun emit(value: WebView?) {
        val rectangles: List<Rect> = suspendCoroutine {
            value!!.evaluateJavascript(
                JSMapper.getJSQuery(),
                WebViewBoundsCallback(it, value)
            )
        }
        viewRootData.confidentialBounds.addAll(rectangles)
    }
}
