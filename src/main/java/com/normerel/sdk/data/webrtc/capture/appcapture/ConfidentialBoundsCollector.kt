/*
 * Records where each received view sits on screen by appending its global visible rectangle to the
 * shared confidential bounds list in data.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Rect
import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class ConfidentialBoundsCollector(private val data: ViewRootData) : FlowCollector<View?> {

    override suspend fun emit(value: View?) {
        val boundBuf = Rect()
        value!!.getGlobalVisibleRect(boundBuf)
        data.confidentialBounds.add(boundBuf)
    }
}
