/*
 * Forwards every view unchanged, null included; a non-null view first sets the
 * webViewsCleanUpNeeded flag on the drawer's buffer, and this class never clears that flag.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

internal class ConfidentialViewMapCollector(
    private val downstream: FlowCollector<View?>,
    private val drawer: ViewRootDrawer
) : FlowCollector<View?> {

    override suspend fun emit(value: View?) {
        if (value != null) {
            drawer.confidentialViewBuffer.webViewsCleanUpNeeded = true
        }
        downstream.emit(value)
    }
}
