/*
 * Declares access to stored screen recordings as Realm objects: reads return Flows that may emit
 * null, and every write is a suspend function.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.data.models.ScreenRecording
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import io.realm.RealmList
import kotlinx.coroutines.flow.Flow

interface ScreenRecordingDao {
    fun getScreenRecording(screenId: Long): Flow<ScreenRecordingRealm?>

    /**
     * The list itself is nullable, so collectors must handle a null emission as well as an empty
     * list.
     */
    fun getAllScreenRecording(): Flow<RealmList<ScreenRecordingRealm>?>

    suspend fun removeScreenRecording(
        screenId: Long,
        screenName: String,
    )

    suspend fun addScreenshotsToScreen(
        screens: List<ScreenInfo>,
        recordings: List<ScreenRecording>,
    )

    suspend fun removeAllScreenshotsExceptFirst(screenIds: List<Long>)
}
