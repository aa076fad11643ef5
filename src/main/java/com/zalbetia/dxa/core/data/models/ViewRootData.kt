/*
 * Pairs a window's root view and frame with its layout params, and reads the token and window kind
 * from those params on every access.
 */
package com.zalbetia.dxa.core.data.models

import android.graphics.Rect
import android.os.IBinder
import android.view.View
import android.view.WindowManager

/**
 *  @description Representation of window on device
 */
data class ViewRootData(
    val view: View,
    val winFrame: Rect,
    val layoutParams: WindowManager.LayoutParams
) {
    val windowToken: IBinder?
        get() = layoutParams.token

    val isActivityType: Boolean
        get() = layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION

    /**
     * Both checks test the same type field, so at most one of them is true; other window types
     * make both false.
     */
    val isDialogType: Boolean
        get() = layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION
}
