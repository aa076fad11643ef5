/*
 * Holds the latest bitmap frame, with the getter and setter synchronized on this instance.
 */
package com.normerel.sdk

import android.graphics.Bitmap

data class FlutterDelegate(
    var flutterFrame: Bitmap? = null
) {
    @Synchronized
    fun getFrame() = flutterFrame

    @Synchronized
    fun setFrame(flutterFrame: Bitmap?) {
        this.flutterFrame = flutterFrame
    }
}
