/*
 * Reads and writes SessionRealm records in the default Realm, opening a fresh instance per call
 * and closing it through use. Writes, which add a screen or delete a session, run in awaited
 * transactions. Reads that return objects hand back unmanaged copies, so they stay usable after
 * the instance closes. Lookups go by session id, except getSession, which matches on a contained
 * screen id. A missing session is logged or ignored, not thrown.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class SessionDaoImpl(
    private val logService: LogService
) : SessionDao {
    override suspend fun getLeadId(): String {
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(SessionRealm::class.java).findFirst()
            // Returns an empty string when no session is stored or its leadId is null.
            return result?.leadId ?: ""
        }
    }

    override suspend fun addScreenToSession(id: String, screen: ScreenRealm) {
        // These values are read only for the log line; indexing 1 needs the screen to hold at
        // least two collections.
        val aM = screen.collections[1]?.timeOffset
        val sE = screen.collections[0]?.timeOffset
        val sEDATA = screen.collections[0]?.data

        logService.logger.log("💾 SessionDao::addScreenToSession method called -> sessionId: $id | screenName: ${screen.name} | aM: $aM sE: $sE-$sEDATA")
        Realm.getDefaultInstance().use { r ->
            r.executeTransactionAwait { realm ->
                val result = realm.where(SessionRealm::class.java).equalTo("id", id).findFirst()
                // If no session matches, nothing is added and the transaction commits with no
                // change.
                result?.let { session ->
                    session.screens.add(screen)
                    logService.logger.log("💾 SessionDao::addScreenToSession session: ${session.id} | screens[0]: ${session.screens[0]?.name}")
                } ?: logService.logger.log("💾 🚨 Error SessionDao::addScreenToSession -> Session with id $id does not exist.")
            }
        }
    }

    override fun filterSessionsById(sessionId: String): Flow<RealmList<SessionRealm>> = channelFlow {
        Realm.getDefaultInstance().use { realm ->
            val sessions = RealmList<SessionRealm>()
            // Copying detaches the results from the Realm instance, which closes right after the
            // single emission.
            val copiedData = realm.where(SessionRealm::class.java).notEqualTo("id", sessionId)
                .findAll()?.let {
                    realm.copyFromRealm(it)
                }
            copiedData?.let {
                // subList from 0 to size covers the whole copied list.
                sessions.addAll(it.subList(0, it.size))
            }
            trySend(sessions)
        }
        // Keeps the flow open until the collector cancels; the Realm instance is already closed,
        // on the thread that opened it.
        awaitClose {
            cancel()
        }
    }

    override fun getSession(screenId: Long): SessionRealm? {
        Realm.getDefaultInstance().use { realm ->
            val result = realm.where(SessionRealm::class.java).equalTo("screens.id", screenId).findFirst()
            val resultCopy = result?.let { realm.copyFromRealm(it) }

            logService.logger.log("💾 SessionDao::getSession method called -> screenId: $screenId | SessionRealm: $resultCopy")
            return resultCopy
        }
    }

    override suspend fun removeSession(sessionId: String) {
        logService.logger.log("💾 SessionDao::removeSession -> sessionId: $sessionId")

        Realm.getDefaultInstance().use { r ->
            r.executeTransactionAwait { realm ->
                val result = realm.where(SessionRealm::class.java).equalTo("id", sessionId).findFirst()
                // Deleting is a no-op when the session does not exist.
                result?.deleteFromRealm()
            }
        }
    }
}
