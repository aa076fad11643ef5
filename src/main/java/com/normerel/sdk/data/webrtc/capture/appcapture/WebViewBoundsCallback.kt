/*
 * Resumes a suspended WebView bounds query with the JavaScript result: a null or literal "null"
 * result yields an empty list, and any other result is parsed into rectangles by JSMapper.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.webkit.ValueCallback
import android.webkit.WebView

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class WebViewBoundsCallback(
    private val cont: Continuation<List<Rect>>,
    private val webView: WebView
) :
    ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        if (value == null || value == "null") {
            cont.resume(emptyList())
        } else {
            cont.resume(JSMapper.mapToRect(value, webView))
        }
    }
}
