/*
 * Turns the DXA lifecycle listener on or off from the current config's user consents and whether
 * the core SDK is running. Either change runs on the UI dispatcher.
 */
package com.zalbetia.dxa.core.observers

import com.zalbetia.dxa.common.extensions.acceptAnalytics
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.config.ConfigService
import kotlinx.coroutines.withContext

internal class InitializeGlobalListeners(
    private val coreSdk: DXASdkCore,
    private val dxaLifecycleObserver: DXALifecycleObserver,
    private val configService: ConfigService,
) {
    suspend operator fun invoke() {
        val customerConsent = configService.currentConfig.userConsents
        coreSdk.logger.log(
            """InitializeGlobalListeners.invoke method called CustomerConsentMemoryDataSource.customerConsent: $customerConsent""",
        )
        // Both conditions must hold to enable it; if either fails, the listener is disabled, so
        // calling invoke again after consent changes applies the new choice.
        if (customerConsent.acceptAnalytics() && coreSdk.running) {
            coreSdk.logger.log("enable screen record")
            withContext(coreSdk.dispatchers.ui) { coreSdk.enableDxaLifecycleListener(dxaLifecycleObserver) }
        } else {
            coreSdk.logger.log("disable screen record")
            withContext(coreSdk.dispatchers.ui) { coreSdk.disableDxaLifecycleListener(dxaLifecycleObserver) }
        }
    }
}
