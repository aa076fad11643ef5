/*
 * Declares the suspend storage operations for sessions, customers, screens, screen recordings,
 * screenshots, collections and the cached SDK config. Most calls are keyed by a numeric screen id,
 * and sessions by a string id. Callers must run every method from a coroutine.
 */
package com.zalbetia.dxa.core.data.repository

import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.data.models.Attention
import com.zalbetia.dxa.core.data.models.CollectionType
import com.zalbetia.dxa.core.data.models.ScreenRecording
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm

interface DbRepository {

    /**
     * Takes the customer and the lead id together, so a session is saved with both.
     */
    suspend fun saveSession(customer: Customer, leadId: String)

    /**
     * The session is looked up by screen id, not session id, and the result may be null.
     */
    suspend fun getSession(screenId: Long): SessionRealm?

    suspend fun saveCustomer(customer: Customer)

    /**
     * The lead id is returned as a non-null String.
     */
    suspend fun getLeadId(): String

    suspend fun saveScreenshots(screensInfo: List<ScreenInfo>, screenRecordings: List<ScreenRecording>)

    /**
     * The whole list may be null, as well as being empty.
     */
    suspend fun getAllScreenRecording(): List<ScreenRecordingRealm>?

    suspend fun getScreenRecording(screenId: Long): ScreenRecordingRealm?

    suspend fun saveConfig(newConfig: SdkConfigRealm)

    suspend fun getCacheConfig(): SdkConfigRealm?

    suspend fun saveCollection(screenId: Long, collection: CollectionType)

    /**
     * Single-screen form: every collection type in the list belongs to one screen id.
     */
    suspend fun saveCollections(screenId: Long, collectionTypes: List<CollectionType>)

    /**
     * Batch form: collectionTypes is keyed by screen id, next to the list of screen ids to
     * process.
     */
    suspend fun saveCollections(
        screenIds: List<Long>,
        collectionTypes: Map<Long, List<CollectionType>>
    )

    /**
     * Collections for a screen come back as one String, not as records.
     */
    suspend fun getCollections(screenId: Long): String

    suspend fun updateAppMiscellaneous(screenId: Long, screenSize: String)

    suspend fun saveEndScreen(
        screenId: Long,
        screenName: String
    )

    /**
     * Both sampling flags are nullable, so a screen can be stored without either value.
     */
    suspend fun saveAppMiscToScreen(
        screenId: Long,
        screenName: String,
        screenIndex: Int,
        screenOrientation: String,
        startTime: Long,
        sdkVersion: String,
        experiencePostSamplingFlag: Int?,
        replayPostSamplingFlag: Int?
    )

    suspend fun removeScreenRecording(
        screenId: Long,
        screenName: String,
    )

    suspend fun removeScreen(screenId: Long, screenName: String)

    suspend fun saveScrollAttention(screenId: Long, scrollAttention: List<Attention>)

    /**
     * The start time is nullable, for a screen that has none.
     */
    suspend fun getScreenStartTime(screenId: Long): Long?

    suspend fun removeSession(sessionId: String)

    suspend fun filterCollections(screenId: Long): String

    suspend fun removeAllScreenshotsExceptFirst(screenIds: List<Long>)

    /**
     * Returns a list of sessions for the given session id.
     */
    suspend fun filterSessions(sessionId: String) : List<SessionRealm>

    suspend fun checkScreenChildrenToUpdate(screenIds: List<Long>)

}
