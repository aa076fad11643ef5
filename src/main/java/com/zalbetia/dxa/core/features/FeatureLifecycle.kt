/*
 * Process-wide app launch counter that callers can only increment, never reset.
 */
package com.zalbetia.dxa.core.features

object FeatureLifecycle {
    var appLaunches: Int = 0
        private set

    fun incrementAppLaunches() {
        appLaunches++
    }
}
