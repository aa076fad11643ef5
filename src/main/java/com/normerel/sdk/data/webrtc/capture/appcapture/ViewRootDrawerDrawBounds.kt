/*
 * Private suspend extension on ViewRootDrawer that delegates to collectConfidentialBounds.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

private suspend fun ViewRootDrawer.drawBounds(data: ViewRootData) =
    collectConfidentialBounds(data)
