/*
 * Uploads the stored screens of the sessions returned by filterSessions for the given session id.
 * For each screen, it first sends the screen info. On success it removes the screen record and
 * sends the recording. On success it removes the recording and session records and deletes the
 * recording folder. Each screen's work runs on the background dispatcher inside sdkSession and is
 * awaited before the next screen starts, so uploads go one at a time in session and screen order.
 * Failures are only logged and leave the related stored data in place.
 */
package com.zalbetia.dxa.core.observers

import com.zalbetia.dxa.common.internal.logic.Result
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.ext.toSessionInfoData
import com.zalbetia.dxa.core.ext.toVideoInfoDataBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import java.io.File

internal class UploadPreviousSessions(
    internal val sdkCore: DXASdkCore,
    private val sdkSession: CoroutineScope,
    internal val sessionDataSource: SessionDataSource
) {

    suspend operator fun invoke(sessionId: String, propertyId: Long) {
        sdkCore.logger.log("⬅️ PreviousSessions::checkSessionsToBeSent method called -> sessionId: $sessionId")
        // The sessions returned here drive both loops below.
        val previousSessions = sdkCore.realmRepository.filterSessions(sessionId)
        sdkCore.logger.log("⬅️ PreviousSessions::checkSessionsToBeSent method called -> previous sessions: $previousSessions")

        val screens = mutableListOf<ScreenRealm>()
        for (session in previousSessions) {
            screens.addAll(session.screens)
        }
        // Ids from every session are gathered first so checkScreenChildrenToUpdate runs once,
        // before any upload starts.
        val screenIds = screens.map { it.id }
        sdkCore.realmRepository.checkScreenChildrenToUpdate(screenIds)

        // Each sendPreviousSessions call suspends until its upload finishes, so screens are never
        // sent in parallel.
        for (session in previousSessions) {
            sdkCore.logger.log("⬅️ PreviousSessions::checkSessionsToBeSent method called -> session id: ${session.id} |startDate: ${session.startDate} | screens: ${session.screens}")
            for (screen in session.screens) {
                sendPreviousSessions(session, propertyId, screen)
            }
        }
    }

    private suspend fun sendPreviousSessions(session: SessionRealm, propertyId: Long, screen: ScreenRealm) {
        sdkCore.logger.log("⬅️ PreviousSessions::sendPreviousSessions method called")
        uploadScreen(session, propertyId, screen)
    }

    private suspend fun uploadScreen(session: SessionRealm, propertyId: Long, screen: ScreenRealm) {
        sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen method called")
        // Calling async and then await at once moves the work onto the background dispatcher while
        // keeping the caller suspended until it ends; an exception thrown inside is rethrown by
        // await.
        sdkSession.async(sdkCore.dispatchers.background) {
            uploadScreenInfo(session, propertyId, screen, sdkCore.realmRepository.getCollections(screen.id), sdkCore.realmRepository.getScreenRecording(screen.id)!!)
        }.await()
    }

    /**
     * Collections and the recording are passed in by the caller, so this step does no lookups of
     * its own for them.
     */
    internal suspend fun uploadScreenInfo(
        session: SessionRealm,
        propertyId: Long,
        screen: ScreenRealm,
        collections: String,
        screenRecording: ScreenRecordingRealm
    ) {
        val sessionInfoData = session.toSessionInfoData(propertyId, screen.id, collections)
        // The experience sampling flag goes with the screen info, while the replay sampling flag
        // is used later for the video body.
        val result = sdkCore.uploadSession(sessionInfoData, screen.experiencePostSamplingFlag)
        // Only Expected leads to deletion and the recording upload; Unexpected is logged and any
        // other result does nothing, so the screen's records stay stored.
        when (result) {
            is Result.Expected -> {
                sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen info ${sessionInfoData.asset} result ${result.result.status}")
                // The screen record is removed as soon as its info is accepted, before the
                // recording is sent.
                remove(screen.id, screen.name)

                val videoInfoDataBody = session.toVideoInfoDataBody(
                    sdkCore.appContext, screenRecording, screen.replayPostSamplingFlag
                )
                sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen videoInfoDataBody $videoInfoDataBody")
                uploadScreenshots(session, screen, screenRecording)
            }

            is Result.Unexpected -> {
                sdkCore.logger.log("⬅️ PreviousSessions::uploadScreenInfo errorcode: ${result.code} | message: ${result.message}")
            }

            else -> Unit
        }
    }

    private suspend fun remove(screenId: Long, screenName: String) {
        sdkCore.logger.log("⬅️ previous sessions remove screenId $screenId screenName $screenName")
        sdkCore.realmRepository.removeScreen(screenId, screenName)
    }

    /**
     * Removes the screen's recording record and then the session record by id.
     */
    private suspend fun removeScreenRecording(model: Long, screen: String, session: SessionRealm) {
        sdkCore.logger.log("⬅️ previous sessions remove screen recording screenId $model screenName $screen")
        sdkCore.realmRepository.removeScreenRecording(model, screen)
        sdkCore.realmRepository.removeSession(session.id)
    }

    /**
     * Sends the recording described by the session, the recording record and the replay sampling
     * flag through createVideo.
     */
    private suspend fun uploadScreenshots(session: SessionRealm, screen: ScreenRealm, screenRecording: ScreenRecordingRealm) {
        val videoInfoDataBody = session.toVideoInfoDataBody(
            sdkCore.appContext, screenRecording, screen.replayPostSamplingFlag
        )
        sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen videoInfoDataBody $videoInfoDataBody")
        val result = sdkCore.createVideo(videoInfoDataBody)
        when (result) {
            is Result.Expected -> {
                sdkCore.logger.log("⬅️ PreviousSessions::uploadVideo ${result.result.message}")
                // Stored records are cleared before the files on disk are touched.
                removeScreenRecording(screen.id, screen.name, session)

                val directory = File(screenRecording.rootFilePath)
                // A folder that does not exist counts as deleted, so folderIsDeleted is false only
                // when deleteRecursively could not remove everything.
                val folderIsDeleted = if (directory.exists()) {
                    directory.deleteRecursively()
                } else {
                    true
                }
                sdkCore.logger.log("⬅️ PreviousSessions::uploadVideo folderIsDeleted $folderIsDeleted")
            }

            is Result.Unexpected -> {
                sdkCore.logger.log("⬅️ PreviousSessions::uploadVideo errorcode: ${result.code} | message: ${result.message}")
            }

            else -> Unit
        }
    }
}
