/*
 * Declares SDK configuration access: a suspend refresh by account and property id, the current and
 * user configs, and saving the user config.
 */
package com.zalbetia.dxa.core.data.repository

import com.zalbetia.dxa.common.internal.models.SdkConfig

interface SdkConfigRepository {

    suspend fun refreshSdkConfig(
        accountId: Long,
        propertyId: Long
    ): SdkConfig

    val currentSdkConfig: SdkConfig

    val userSdkConfig: SdkConfig

    suspend fun saveUserSdkConfig(sdkConfig: SdkConfig)
}
