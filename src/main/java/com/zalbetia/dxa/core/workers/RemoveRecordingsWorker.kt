/*
 * A WorkManager coroutine worker that removes stored recordings for one screen. Callers build its
 * input with buildData, and doWork reads the same keys back. When no core SDK instance exists or
 * it is not running, the worker ends at once. Otherwise it works on the core's IO dispatcher and
 * either clears the index, the recording data and the realm entry for the screen id, or deletes a
 * recordings directory under the app's files directory.
 */
package com.zalbetia.dxa.core.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import java.io.File
import kotlinx.coroutines.withContext

class RemoveRecordingsWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    private val screenRecordingDataSource: ScreenRecordingDataSource = ScreenRecordingDataSource
    private val screenIndexDataSource: ScreenIndexDataSource = ScreenIndexDataSource
    /**
     * Assigned in doWork before any use; reading it earlier throws because it is lateinit.
     */
    private lateinit var coreSdk: DXASdkCore

    companion object {
        fun buildData(
            screenId: Long,
            screenName: String,
            keepImagesData: Boolean,
            canCollectExperience: Boolean,
            recordingsPath: String
        ): Data {
            // The keys written here must match those read in doWork; keepImagesData is stored
            // under "keep-video-data".
            return Data.Builder().putAll(
                Data.Builder().put("screen-id", screenId).put("screen-name", screenName)
                    .put("keep-video-data", keepImagesData)
                    .put("can-collect-experience", canCollectExperience)
                    .put("recordings-path", recordingsPath)
                    .build()
            )
                .build()
        }

    }

    override suspend fun doWork(): Result {

        val coreSdkInstance = DXASdkCore.getInstance()

        // Cant perform the job if the Core is not running
        if (coreSdkInstance == null) {
            // Returning success rather than retry means WorkManager does not reschedule this
            // request.
            return Result.success()
        } else {
            coreSdk = coreSdkInstance
            if (coreSdk.running == false) {
                return Result.success()
            }
        }

        // Run the clean-up on the IO dispatcher
        return withContext(coreSdk.dispatchers.io) {

            // A missing screen-id reads as 0, and a missing string value becomes the text "null"
            // through toString.
            val screenId = inputData.getLong("screen-id",0)
            val screenName = inputData.getString("screen-name").toString()
            val keepVideoData = inputData.getBoolean("keep-video-data",false)
            val canCollectExperience = inputData.getBoolean("can-collect-experience",false)
            val recordingsPath = inputData.getString("recordings-path").toString()

            if (canCollectExperience) {
                // clear the screen index entry
                screenIndexDataSource.clear(screenId)
                // clear screen recording data, keeping video data if requested
                screenRecordingDataSource.clear(screenId, coreSdk.logger, keepVideoData)
                // remove screen from realm
                coreSdk.realmRepository.removeScreen(screenId, screenName)
            } else {
                // experience collection is off: delete the recordings directory
                val recordingsFile = File(coreSdk.appContext.filesDir, recordingsPath)
                // The Boolean result is not checked, so a partial delete still ends in success.
                recordingsFile.deleteRecursively()
            }

            Result.success()
        }
    }

}
