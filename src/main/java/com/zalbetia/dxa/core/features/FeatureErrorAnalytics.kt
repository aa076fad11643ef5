/*
 * Starts crash reporting only when the current config's user consents accept analytics, and skips
 * initialize while the reporter says it is already initialized. stopTracking stops the reporter
 * without any consent check.
 */
package com.zalbetia.dxa.core.features

import com.zalbetia.dxa.common.extensions.acceptAnalytics
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.errors.DXACrashReporter

internal class FeatureErrorAnalytics(private val dxaCrashReporter: DXACrashReporter, private val configService: ConfigService) {

    fun startTracking() {
        if (configService.currentConfig.userConsents.acceptAnalytics()) {
            if (!dxaCrashReporter.isInitialized) {
                dxaCrashReporter.initialize()
            }
        }
    }

    fun stopTracking() {
        dxaCrashReporter.stop()
    }
}
