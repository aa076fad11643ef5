/*
 * Supplies a new ViewRootDrawerCache on each invocation, for use wherever a no-argument factory
 * function is expected.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

private object DrawerCacheFactory :
	kotlin.jvm.functions.Function0<com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootDrawerCache> {
	override fun invoke(): com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootDrawerCache {
		return ViewRootDrawerCache()
	}
}
