/*
 * Reads the cached SDK config as a Flow and saves a possibly null replacement.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import kotlinx.coroutines.flow.Flow

interface SdkConfigDao {
    fun getCachedConfig(): Flow<SdkConfigRealm?>

    suspend fun saveConfig(newConfig: SdkConfigRealm?)
}
