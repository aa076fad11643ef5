/*
 * Creates a fresh FpsCounter each time it is invoked, acting as a zero-argument factory function.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

private object FpsCounterFactory : kotlin.jvm.functions.Function0<com.normerel.sdk.data.webrtc.capture.appcapture.FpsCounter> {
	override fun invoke(): com.normerel.sdk.data.webrtc.capture.appcapture.FpsCounter {
		return FpsCounter()
	}
}
