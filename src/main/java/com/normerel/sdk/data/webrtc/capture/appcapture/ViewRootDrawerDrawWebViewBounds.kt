/*
 * Private suspend extension on ViewRootDrawer that delegates to collectWebViewConfidentialBounds.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

private suspend fun ViewRootDrawer.drawWebViewBounds(data: ViewRootData) =
    collectWebViewConfidentialBounds(data)
