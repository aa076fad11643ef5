package com.zalbetia.dxa.core.data.repository

import android.graphics.Color
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigDbDataSource
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigMemoryDataSource
import com.zalbetia.dxa.core.data.datasource.sdkconfig.SdkConfigRemoteDataSource
import com.zalbetia.dxa.core.log.LogService

/**
 * Implementation of [SdkConfigRepository] interface
 *
 * @property sdkConfigMemoryDataSource Local memory data source for SdkConfig
 * @property sdkConfigDbDataSource Local database data source for SdkConfig
 * @property sdkConfigRemoteDataSource Remote data source to fetch SdkConfig from server
 * @property loggerService Service providing the logger
 */
internal class SdkConfigRepositoryImpl(
    private val sdkConfigMemoryDataSource: SdkConfigMemoryDataSource,
    private val sdkConfigDbDataSource: SdkConfigDbDataSource,
    private val sdkConfigRemoteDataSource: SdkConfigRemoteDataSource,
    private val loggerService: LogService
) : SdkConfigRepository {

    /** Latest Sdk config which is a result of remote, local db and the user config */
    private var cachedSdkConfig: SdkConfig = SdkConfig()

    /**
     * Merges [newSdkConfig] over previous sdk config according to
     * [SdkConfig.mscOverrideUserConfigs].
     *
     * Account, property and user consents are always taken from the previous sdk config.
     * Then puts the result into [cachedSdkConfig]
     *
     * @param newSdkConfig The SDK config to merge over the previous one
     */
    private fun mergeSdkConfig(newSdkConfig: SdkConfig) {
        // This is the user config from memory, not the last merged result, so each merge starts
        // again from the user's values.
        val previousSdkConfig = sdkConfigMemoryDataSource.currentSdkConfig
        val maskingColor: Int
        val imageQuality: ImageQualityLevel

        loggerService.logger.log(message = "⚙️Merging Sdk configs")
        // A null flag counts as false, so the user's values win unless the remote config
        // explicitly sets the override.
        if (newSdkConfig.mscOverrideUserConfigs == true) {
            loggerService.logger.log(message = "⚙️overriding user config.")
            // Fallback order is new, then previous, then mid-gray, so the result is never null.
            maskingColor = newSdkConfig.mMaskingColor
                ?: previousSdkConfig.mMaskingColor
                ?: Color.parseColor("#808080")

            imageQuality = newSdkConfig.vsImageQuality
                ?: previousSdkConfig.vsImageQuality
                ?: ImageQualityLevel.Average

        } else {
            loggerService.logger.log(message = "⚙️keeping user config over.")
            // The user's color comes first here; the remote value and then gray fill in only when
            // it is unset.
            maskingColor = previousSdkConfig.mMaskingColor
                ?: newSdkConfig.mMaskingColor
                ?: Color.parseColor("#808080")

            imageQuality = previousSdkConfig.vsImageQuality
                ?: newSdkConfig.vsImageQuality
                ?: ImageQualityLevel.Average
        }

        // The second copy replaces whatever the new config carried for account, property and
        // consents, so these always come from the user config.
        cachedSdkConfig = newSdkConfig
            .copy(vsImageQuality = imageQuality, mMaskingColor = maskingColor)
            .copy(
                account = previousSdkConfig.account,
                property = previousSdkConfig.property,
                userConsents = previousSdkConfig.userConsents
            )
    }

    /**
     * Use {@link #getUserSdkConfig} to get the config which the user saved,
     * and use {@link #getCurrentSdkConfig} to get the sdk config that is used by the sdk
     * during the current session
     */
    override val currentSdkConfig: SdkConfig get() {
        // Holds a default SdkConfig until the first merge.
        return cachedSdkConfig
    }

    /**
     *  Gets the sdk config which the user passed, this sdk config doesn't contain
     *  any configuration from the api
     *
     *  @return lastSavedUserSdkConfig the user SdkConfig
     */
    override val userSdkConfig: SdkConfig get() {
        return sdkConfigMemoryDataSource.currentSdkConfig
    }

    /**
     * Fetched remote SdkConfig and caches it on local database and memory
     *
     * @param accountId The account id to fetch SdkConfig for
     * @param propertyId The property id to fetch SdkConfig for
     */
    override suspend fun refreshSdkConfig(accountId: Long, propertyId: Long): SdkConfig {
        val newSdkConfig =
            sdkConfigRemoteDataSource.getSdkConfig(accountId, propertyId)
        // A null remote result leaves the database and cache untouched, and the previous merged
        // config is returned.
        newSdkConfig?.let {
            // Saved before merging so a later saveUserSdkConfig can merge against this remote
            // config.
            sdkConfigDbDataSource.saveSdkConfig(sdkConfig = newSdkConfig)
            mergeSdkConfig(newSdkConfig = newSdkConfig)
        }
        return currentSdkConfig
    }

    /**
     * Saves user SdkConfig in memory
     *
     * Merges the saved user config with the remote config stored in the local database
     *
     * @param sdkConfig The SdkConfig object to be saved in local memory
     */
    override suspend fun saveUserSdkConfig(sdkConfig: SdkConfig) {
        // Must run before the merge, since mergeSdkConfig reads the previous config from the
        // memory data source.
        sdkConfigMemoryDataSource.saveSdkConfig(sdkConfig = sdkConfig)
        val dbSdkConfig = sdkConfigDbDataSource.getSdkConfig()

        // Without a stored remote config, the merge runs over a default SdkConfig so the user's
        // values still reach the cache.
        mergeSdkConfig(newSdkConfig = dbSdkConfig ?: SdkConfig())
    }
}
