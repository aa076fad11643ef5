/*
 * Stores a custom dimension against the current screen. The first ScreenInfo from
 * screenInfoDataSource supplies the id that the dimension is saved under.
 */
package com.zalbetia.dxa.core.features

import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.CustomDimension

internal class FeatureCustomDimension(
    private val coreSdk: DXASdkCore,
    private val screenInfoDataSource: ScreenInfoDataSource
) {

    suspend fun sendCustomDimension(dimension: CustomDimension) {
        // With no screen info the method returns early, with no save and no log. A screen with an
        // empty name is logged but not saved.
        val screenInfo: ScreenInfo = screenInfoDataSource.get().values.firstOrNull() ?: return

        if (screenInfo.name.isNotEmpty()) {
            coreSdk.realmRepository.saveCollection(screenInfo.id, dimension)
        }
        coreSdk.logger.log("🧊 FeatureCustomDimension::sendCustomDimension method called -> screenName: ${screenInfo.name} | dimension: $dimension")
    }
}
