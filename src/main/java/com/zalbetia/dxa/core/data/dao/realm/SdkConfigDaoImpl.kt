package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class SdkConfigDaoImpl(private val logService: LogService) : SdkConfigDao {

    /**
     * Emits one snapshot and no live updates, so a later saveConfig never reaches an existing
     * collector.
     */
    override fun getCachedConfig(): Flow<SdkConfigRealm?> = callbackFlow {
            Realm.getDefaultInstance().use { realm ->
                val realmResults = realm
                    .where(SdkConfigRealm::class.java)
                    .findFirst()

                // Emit a detached copy so it stays usable after the realm is closed
                trySend(if (realmResults != null) realm.copyFromRealm(realmResults) else null)
            }
            // Keeps the flow open until the collector stops; the realm is already closed.
            awaitClose {
                cancel()
            }
        }

    override suspend fun saveConfig(newConfig: SdkConfigRealm?) {
        logService.logger.log("\uD83D\uDCBE SessionDao::saveConfig")
        // Inserts or replaces the object with the same primary key in one transaction.
        Realm.getDefaultInstance().use { r ->
            r.executeTransactionAwait { realm ->
                realm.copyToRealmOrUpdate(newConfig)
            }
        }
    }
}
