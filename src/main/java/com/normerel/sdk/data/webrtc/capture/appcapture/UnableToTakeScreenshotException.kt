/*
 * Unchecked, message-only exception for a failed screenshot; a private companion helper unwraps it
 * to its cause and returns other exceptions unchanged.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

public class UnableToTakeScreenshotException(detailMessage: String) :
    RuntimeException(detailMessage) {

    public companion object {

        private fun extractException(e: Exception): Throwable? {
            return when (e) {
                is UnableToTakeScreenshotException -> e.cause
                else -> e
            }
        }
    }
}
