/*
 * Immutable holder pairing a captured Bitmap with its isChanged flag.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import android.graphics.Bitmap

class FrameData(val frame: Bitmap, val isChanged: Boolean)
