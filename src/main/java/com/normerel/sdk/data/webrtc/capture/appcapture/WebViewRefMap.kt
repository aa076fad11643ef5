/*
 * Maps a flow of weak web-view references to nullable web views, dereferencing each reference as
 * the source emits it.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.webkit.WebView
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import java.lang.ref.WeakReference

internal class WebViewRefMap(private val source: Flow<WeakReference<WebView>>) : Flow<WebView?> {

    override suspend fun collect(collector: FlowCollector<WebView?>) {
        source.collect(WebViewRefMapCollector(collector))
    }
}
