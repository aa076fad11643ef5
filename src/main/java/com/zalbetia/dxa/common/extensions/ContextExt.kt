package com.zalbetia.dxa.common.extensions

import android.content.Context
import android.content.res.Configuration

/**
 * Width and height of the display in pixels, in the current orientation.
 */
val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * A device whose smallest width is at least 600dp (or whose screen layout is large) is a tablet.
 */
fun Context.isTablet(): Boolean =
    resources.configuration.smallestScreenWidthDp >= 600 ||
        (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
