/*
 * Keeps the SDK's running state in step with remote configuration. Each SdkConfig emitted by
 * configFlow is checked against the app version and the multiplatform version. A running SDK that
 * the config blocks is stopped. A stopped SDK that the config allows is started with the config
 * and multiplatform values passed to this call.
 */
package com.zalbetia.dxa.buildercommon

import com.zalbetia.dxa.common.constants.Constants
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.common.internal.models.SdkConfig
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun listenDeferredSdkConfig(
    platformImpl: ZalbetiaDXAAllPlatformsImpl,
    appVersion: String,
    multiplatform: Multiplatform,
    config: DXAConfig
) {
    // collect suspends the caller until the flow ends or the coroutine is cancelled.
    platformImpl.configService.configFlow.collect(object : FlowCollector<SdkConfig> {
        override suspend fun emit(value: SdkConfig) {
            // The decision is recomputed on every emission, so a later config can undo an earlier
            // one.
            val shouldSdkStop =
                platformImpl.shouldSdkStop(
                    value,
                    appVersion,
                    multiplatform.version
                )
            //first block, current state is running and should be stopped
            if (platformImpl.coreSdk.running && shouldSdkStop) {
                platformImpl.coreSdk.logger.log(
                    "${Constants.LIVECONFIG_ICON} New config set current appVersion:'${appVersion}' " +
                            "or SDKVersion:'${multiplatform.version}' as blocked."
                )
                platformImpl.stopSdk()
            }
            //second block, current state is stopped and should be running
            else if (!platformImpl.coreSdk.running && !shouldSdkStop) {
                platformImpl.coreSdk.logger.log("${Constants.LIVECONFIG_ICON} New config enables SDK, starting!")
                // Configs that already match the current state fall through both branches, so
                // repeated configs neither restart nor re-stop the SDK.
                platformImpl.startSdk(config, multiplatform)
            }
        }
    })
}
