package com.normerel.sdk.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import kotlin.math.roundToInt

/**
 * Converts density-independent pixels to pixels of the device's screen.
 */
internal fun getPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * getPackageInfo without flags, through the API 33 overload where it exists. Throws
 * NameNotFoundException for an unknown package.
 */
internal fun PackageManager.getPackageInfoCompat(packageName: String): PackageInfo =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    } else {
        @Suppress("DEPRECATION")
        getPackageInfo(packageName, 0)
    }
