/*
 * Holds the active SdkConfig in memory, starting from the model's defaults, and replaces it whole
 * on each save after logging the new value.
 */
package com.zalbetia.dxa.core.data.datasource.sdkconfig

import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.core.log.LogService

internal class SdkConfigMemoryDataSource(
    private val logService: LogService
) {
    // Starts out with the model's default values
    var currentSdkConfig: SdkConfig = SdkConfig()
        private set

    fun saveSdkConfig(sdkConfig: SdkConfig): SdkConfig {
        logService.logger.log("⚙️saving user sdk config -> $sdkConfig")
        currentSdkConfig = sdkConfig
        return sdkConfig
    }

}
