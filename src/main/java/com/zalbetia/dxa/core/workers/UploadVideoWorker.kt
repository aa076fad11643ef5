/*
 * Runs as a WorkManager coroutine job that uploads the recorded video of one screen and then
 * clears its cached data. buildData packs the screen id, name, keep-data choice and replay
 * sampling flag into the work input. doWork reads them back, checks that the SDK instance exists
 * and is running, and moves to the I/O dispatcher. A screen without screenshots is finished at
 * once; otherwise the session and stored screen become a request body sent by uploadVideo, which
 * maps the answer to success or retry. finishUpload is the shared clean-up, run whenever the job
 * stops for good.
 */
package com.zalbetia.dxa.core.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody
import com.zalbetia.dxa.core.ext.toVideoInfoDataBody
import com.zalbetia.dxa.core.screen.ScreenIndexDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import com.zalbetia.dxa.core.utils.screenshot.RetryPolicy

import kotlinx.coroutines.withContext

private const val SCREEN_NAME = "screen-name"
private const val KEEP_DATA = "keep-video-data"
internal class UploadVideoWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {
    private val sessionDataSource = SessionDataSource
    private val screenInfoDataSource = ScreenInfoDataSource
    private val screenRecordingDataSource = ScreenRecordingDataSource
    private val screenIndexDataSource = ScreenIndexDataSource
    /**
     * Set at the start of doWork; every other method relies on it being initialised.
     */
    private lateinit var coreSdk: DXASdkCore

    companion object {
        fun buildData(
            screenId: Long,
            screenName: String,
            keepImagesData: Boolean,
            postSamplingFlag: Int?
        ): Data {
            // A null sampling flag is stored as a null entry, which doWork reads back as absent.
            val screenData =
                workDataOf(
                    "screen-id" to screenId,
                    SCREEN_NAME to screenName,
                    KEEP_DATA to keepImagesData,
                    "post-sampling-flag" to postSamplingFlag
                )

            return Data.Builder().putAll(screenData).build()
        }
    }

    private suspend fun uploadVideo(
        videoBody: VideoInfoDataBody,
        screenId: Long,
        screenName: String,
        keepCachedImagesData: Boolean
    ): Result {
        val data = coreSdk.createVideo(videoBody)

        return when (data) {
            is com.zalbetia.dxa.common.internal.logic.Result.Expected -> {
                coreSdk.logger.log("👷 doWork ${data.result.message}")
                finishUpload(screenId, screenName, keepCachedImagesData)
                Result.success()
            }
            is com.zalbetia.dxa.common.internal.logic.Result.Unexpected -> {
                coreSdk.logger.log("👷 doWork runAttemptCount: $runAttemptCount")
                // runAttemptCount starts at 0, so this cap is reached on the sixth run; the job
                // then cleans up and reports success, so WorkManager stops retrying it.
                if (runAttemptCount == 5) {
                    coreSdk.logger.log("👷 doWork max number of retries exceeded, should STOP")
                    finishUpload(screenId, screenName, keepCachedImagesData)
                    Result.success()
                } else if (RetryPolicy.shouldRetry(data.code)) {
                    coreSdk.logger.log("👷 doWork should RETRY")
                    Result.retry()
                } else {
                    coreSdk.logger.log("👷 doWork failure for $screenId, should STOP")
                    finishUpload(screenId, screenName, keepCachedImagesData)
                    Result.success()
                }
            }
        }
    }

    /**
     * Removes screen data on RealM database, flag the screen as uploaded and cleans up all the
     * video data
     */
    private suspend fun finishUpload(
        screenId: Long,
        screenName: String,
        keepCachedImagesData: Boolean
    ) {
        screenInfoDataSource.setAsUploaded(screenId)
        screenIndexDataSource.clear(screenId)
        screenRecordingDataSource.clear(screenId, coreSdk.logger, keepCachedImagesData)

        coreSdk.realmRepository.removeScreen(screenId, screenName)
    }

    override suspend fun doWork(): Result {
        // Without an SDK instance, or while it is stopped, the job reports success without
        // touching any data, so it is not retried.
        coreSdk = DXASdkCore.getInstance() ?: return Result.success()

        if (!coreSdk.running) return Result.success()

        // Move to background thread
        return withContext(coreSdk.dispatchers.io) {
            val screenId = inputData.getLong("screen-id", 0)
            // A missing name becomes the text "null" through toString.
            val screenName = inputData.getString(SCREEN_NAME).toString()
            val keepCachedImagesData = inputData.getBoolean(KEEP_DATA, false)
            // -1 stands for an absent flag, as buildData stores it for null; a real flag of -1
            // would also turn into null here.
            val postSamplingReplayDataFlag = inputData.getInt("post-sampling-flag", -1).takeIf { it != -1 }
            // The screen is marked as uploading only if its info is still held.
            screenInfoDataSource.get(screenId)?.uploading = true

            val servingRequestBody = sessionDataSource.get()
            // A missing stored screen fails the job without clean-up, so it is neither retried nor
            // cleared.
            val realmScreen = coreSdk.realmRepository.getSession(screenId) ?: return@withContext Result.failure()
            val screenshots = screenRecordingDataSource.get(screenId)?.screenshots ?: emptyList()

            // With nothing to send, the screen counts as done and its data is cleared.
            if (screenshots.isEmpty()) {
                finishUpload(screenId, screenName, keepCachedImagesData)
                Result.success()
            } else {
                val videoInfo =
                    realmScreen.toVideoInfoDataBody(
                        context = coreSdk.appContext,
                        session = servingRequestBody,
                        screenId = screenId,
                        screenRecordingDataSource = screenRecordingDataSource,
                        postSamplingFlag = postSamplingReplayDataFlag
                    )

                coreSdk.logger.log(
                    "👷 doWork upload video sid ${videoInfo.sid} " +
                        "and lid ${videoInfo.lid} for screenId $screenId"
                )
                uploadVideo(
                    videoBody = videoInfo,
                    screenId = screenId,
                    screenName = screenName,
                    keepCachedImagesData = keepCachedImagesData
                )
            }
        }
    }
}
