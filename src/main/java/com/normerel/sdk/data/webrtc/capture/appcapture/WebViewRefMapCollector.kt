/*
 * Emits the web view each reference points to, or null once that web view has been garbage
 * collected.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

internal class WebViewRefMapCollector(private val downstream: FlowCollector<WebView?>) : FlowCollector<WeakReference<WebView>> {

    override suspend fun emit(value: WeakReference<WebView>) {
        downstream.emit(value.get())
    }
}
