/*
 * Formats a bitmap's size as width by height, and rescales a bitmap so its longer side becomes 896
 * pixels with the aspect ratio kept.
 */
package com.zalbetia.dxa.core.ext

import android.graphics.Bitmap

internal val Bitmap.screenSize: String get() = "${this.width}x${this.height}"

internal fun Bitmap.scale(): Bitmap = Bitmap.createScaledBitmap(
    this,
    when (this.width > this.height) {
        true -> 896
        // Portrait 1080x1920 becomes 1080*896/1920 = 504 wide and 896 high; square bitmaps also
        // take this branch.
        false -> (this.width * 896) / this.height
    },
    when (this.width > this.height) {
        true -> (this.height * 896) / this.width
        false -> 896
    },
    true
)
