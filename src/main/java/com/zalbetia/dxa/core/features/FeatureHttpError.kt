/*
 * Stores an HTTP error status for the current screen, as a string, under that screen's id. It
 * returns silently when no screen is known, and skips the save for an unnamed screen. It still
 * logs in the unnamed case.
 */
package com.zalbetia.dxa.core.features

import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.HttpError

internal class FeatureHttpError(
    private val coreSdk: DXASdkCore,
    private val screenInfoDataSource: ScreenInfoDataSource,
) {
    suspend fun sendHttpErrorInformation(statusCode: Int) {
        // The status code is kept as its decimal text, so 404 is stored as "404".
        val httpError = HttpError(error = statusCode.toString())

        // Get the current screen
        val lastScreen = screenInfoDataSource.get().values.lastOrNull() ?: return
        if (lastScreen.name.isNotEmpty()) {
            this.coreSdk.realmRepository.saveCollection(lastScreen.id, httpError)
        }

        this.coreSdk.logger.log("🐛 FeatureHttpError::sendHttpErrorInformation method called -> screenName: ${lastScreen.name} | statusCode: $statusCode")
    }
}
