/*
 * Declares Realm-backed session access; most calls suspend, but getSession is synchronous and
 * filterSessionsById returns a Flow of lists.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import io.realm.RealmList
import kotlinx.coroutines.flow.Flow

interface SessionDao {

    fun filterSessionsById(sessionId: String): Flow<RealmList<SessionRealm>>

    /**
     * A null result lets callers detect that there is no lead id.
     */
    suspend fun getLeadId(): String?

    fun getSession(screenId: Long): SessionRealm?

    suspend fun addScreenToSession(id: String, screen: ScreenRealm)
    suspend fun removeSession(sessionId: String)
}
