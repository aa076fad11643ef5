/*
 * Receives captured Bitmaps; the default onFrame only prints a message to stderr.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Bitmap

/**
 * Callback для получения Bitmap`а
 */
interface BitmapCapturerCallback {
    suspend fun onFrame(frame: Bitmap, isChanged: Boolean) {
        System.err.println("onFrame(Bitmap frame) not implemented")
    }
}
