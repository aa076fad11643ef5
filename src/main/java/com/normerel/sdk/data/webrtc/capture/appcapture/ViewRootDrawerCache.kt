package com.normerel.sdk.data.webrtc.capture.appcapture

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.normerel.sdk.domain.entity.ScreenConfig

class ViewRootDrawerCache {

    var screenConfig: ScreenConfig = ScreenConfig()

    /**
     * True until a frame is stored; storing null makes the cache empty again.
     */
    val isEmpty get() = cachedFrame == null

    var cachedFrame: Bitmap? = null
        private set

    fun putFrameCache(bitmap: Bitmap?) {
        cachedFrame = bitmap
    }

    var isSurfacePresent: Boolean = false

    /**
     * The region of the screen available to app windows: the full screen
     * minus the bottom navigation bar inset.
     *
     * `null` until [updatedAppBounds] is called.
     */
    var appBoundsLimit: Rect? = null
        private set


    /**
     * Captures [appBoundsLimit] from the supplied [activity].
     */
    fun updatedAppBounds(activity: Activity, screenConfig: ScreenConfig) {
        appBoundsLimit = Rect(
                /* left = */ 0,
                /* top = */ 0,
                /* right = */ screenConfig.width,
                /* bottom = */ screenConfig.height
            ).also {
                // Only the bottom navigation bar inset is removed. With no root insets available,
                // the bounds stay the full screen. For example, 1080x2400 with a 126 px bar gives
                // bottom 2274.
                it.bottom -= ViewCompat.getRootWindowInsets(activity.window.decorView)
                    ?.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.navigationBars())
                    ?.bottom ?: 0
            }
    }
}
