/*
 * Reads the app's version name from the package manager once, on first access. It uses
 * FALLBACK_APP_VERSION when no application is known, the package lookup fails, or the name is
 * null. Whatever result comes back, fallback included, is cached for the rest of the process.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.content.pm.PackageManager

object AppVersionProvider {
    private val versionLazy = lazy {
        ApplicationProvider.application?.let {
            try {
                it.packageManager.getPackageInfo(
                        it.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        } ?: FALLBACK_APP_VERSION
    }

    val version by versionLazy
}
