/*
 * Uploads the data collected for one screen as a WorkManager job, then clears that screen's local
 * stores. doWork reads back the keys written by buildData and loads the session for the screen. It
 * then either discards the data or calls upload, which gathers collections, builds SessionInfoData
 * and passes it to uploadScreen. uploadScreen turns the core's result into success, retry or a
 * capped stop, and clearScreenData runs whenever the job ends without a retry.
 */
package com.zalbetia.dxa.core.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.api.UploadSessionResponse
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.errors.ScreenHttpErrorsDataSource
import com.zalbetia.dxa.core.event.ScrollAttentionDataSource
import com.zalbetia.dxa.core.event.TouchEventDataSource
import com.zalbetia.dxa.core.ext.toSessionInfoData
import com.zalbetia.dxa.core.performance.AllocatedJvmMemoryDataSource
import com.zalbetia.dxa.core.performance.BatteryLevelDataSource
import com.zalbetia.dxa.core.performance.RelativeCpuUsageDataSource
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource
import com.zalbetia.dxa.core.utils.screenshot.RetryPolicy
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

// TODO:
//  improve the way KI manages connectivity issues
//  handle multiple concurrent uploads
internal class UploadScreenInfoWorker(
    context: Context,
    params: WorkerParameters
) :  CoroutineWorker(context, params) {

    companion object {
        /**
         * Packs the job input. A null postSamplingFlag comes back from getInt as -1, and doWork
         * maps that to null again, so a real flag of -1 also reads as null.
         */
        fun buildData(
            screenId: Long,
            screenName: String,
            postSamplingFlag: Int?,
            canCollectReplay: Boolean
        ) : Data {
            return Data.Builder().apply {
                putAll(
                    workDataOf(
                        "screen-id" to screenId,
                        "screen-name" to screenName,
                        "post-sampling-flag" to postSamplingFlag,
                        "can-collect-replay" to canCollectReplay
                    )
                )
            }.build()
        }
    }

    /**
     * Assigned at the start of doWork, so upload must only run after that assignment.
     */
    lateinit var coreSdk: DXASdkCore
    /**
     * These refer to object declarations, not new instances, so every worker run reads and clears
     * the same shared stores.
     */
    private val sessionDataSource = SessionDataSource
    private val screenInfoDataSource = ScreenInfoDataSource
    private val screenRecordingDataSource = ScreenRecordingDataSource
    private val touchEventDataSource = TouchEventDataSource
    private val scrollAttentionDataSource = ScrollAttentionDataSource
    private val screenHttpErrorsDataSource = ScreenHttpErrorsDataSource
    private val batteryLevelDataSource = BatteryLevelDataSource
    private val allocatedJvmMemoryDataSource = AllocatedJvmMemoryDataSource
    private val relativeCpuUsageDataSource = RelativeCpuUsageDataSource
    private val screenMaskedViewsDataSource = ScreenMaskedViewsDataSource

    // On Android, there could be a critical issue where the last screen transition
    // of the session is missing, which falsely results in the collections containing
    // an entry representing the mapping between a transitionId and this missing screenId.
    // Therefore, the following workaround is required to remove incomplete screen transitions, i.e. where only one
    // collection was recorded in at most a second of focus time, from the collections list.
    private suspend fun getCollections(screenId: Long, core:DXASdkCore): String {
        var collections = core.realmRepository.getCollections(screenId)
        core.logger.log("doWork upload screen info collections $collections")
        // When there is no screen record for this id, the unfiltered collections are returned
        // unchanged.
        return screenRecordingDataSource.get(screenId)?.let { screenRecord ->
            val screenshots = screenRecord.screenshots
            // Example: one screenshot with 800,000,000 ns of focus is within
            // TimeUnit.SECONDS.toNanos(1) = 1,000,000,000 ns, so on Android the filtered
            // collections are used; two screenshots, or 1.2 s of focus, keep the collections as
            // they are.
            if (screenshots != null && screenshots.size == 1
                && sessionDataSource.get().platform.type == PlatformType.ANDROID
                // screen focus time is at most 1 second
                && screenshots.first().focusTimeInNanos <= TimeUnit.SECONDS.toNanos(1)
            ) {
                core.logger.log("doWork fixed collections data for screenId: $screenId | before filter collections $collections")
                collections = core.realmRepository.filterCollections(screenId)
                core.logger.log("doWork fixed collections data for screenId: $screenId| after filter collections $collections")
                collections
            } else {
                collections
            }
        } ?: collections
    }


    private suspend fun uploadScreen(
        sessionInfo: SessionInfoData,
        postSamplingFlag: Int?,
        screenId: Long,
        screenName: String,
        core:DXASdkCore
    ) : Result {
        // Every branch below ends in success or retry, never failure, so WorkManager reruns the
        // job only on the retry branch.
        val result = core.uploadSession(sessionInfo, postSamplingFlag)
        return when (result) {
            is com.zalbetia.dxa.common.internal.logic.Result.Expected -> {
                core.logger.log("👷 doWork upload screen info ${sessionInfo.asset} result ${(result.result as UploadSessionResponse).status}")
                clearScreenData(screenId, screenName, core)
                Result.success()
            }
            is com.zalbetia.dxa.common.internal.logic.Result.Unexpected -> {
                core.logger.log("👷 doWork upload screen info runAttemptCount: $runAttemptCount")
                when {
                    // if max number of retries exceeded, should remove
                    runAttemptCount == 5 -> {
                        core.logger.log("👷 doWork upload screen info max number of retries exceeded,  should STOP")
                        clearScreenData(screenId, screenName, core)
                        Result.success()
                    }
                    // Retry leaves the screen data in place so the next run can upload it again.
                    RetryPolicy.shouldRetry(result.code) -> {
                        core.logger.log("👷 doWork upload screen info should RETRY")
                        Result.retry()
                    }
                    else -> {
                        // Codes the policy does not retry are final: the data is cleared and
                        // success is reported so the job is not rescheduled.
                        core.logger.log("👷 doWork upload screen info failure, should STOP")
                        clearScreenData(screenId, screenName, core)
                        Result.success()
                    }
                }
            }
        }
    }

    private suspend fun upload(session: SessionRealm, screenId: Long, screenName: String, postSamplingFlag: Int?): Result {
        val collections = getCollections(screenId, coreSdk)
        val sessionInfoData = session.toSessionInfoData(sessionDataSource.get().propertyId, screenId, collections)
        coreSdk.logger.log("doWork upload screen info sid ${sessionInfoData.sid} and lid ${sessionInfoData.lid} for screenId $screenId")
        return uploadScreen(sessionInfoData, postSamplingFlag, screenId, screenName, coreSdk)
    }

    /**
     * Called after a final outcome. Stores keyed by screenId are removed, while masked views are
     * keyed by name.
     */
    private fun clearScreenData(screenId: Long, screenName: String, core: DXASdkCore) {
        core.logger.log("👷 doWork upload screen info remove screenId $screenId screenName $screenName")
        screenInfoDataSource.clear(screenId)
        // Masked views are dropped only when, after this screenId is cleared, the lookup by name
        // returns an entry with an empty name; otherwise they stay for the entry still found under
        // that name.
        if(screenInfoDataSource.get(screenName).name.isEmpty()) {
            screenMaskedViewsDataSource.clear(screenName)
        }
        touchEventDataSource.clear(screenId)
        scrollAttentionDataSource.clear(screenId)
        batteryLevelDataSource.clear(screenId)
        relativeCpuUsageDataSource.clear(screenId)
        allocatedJvmMemoryDataSource.clear(screenId)
        screenHttpErrorsDataSource.remove(screenId)
    }

    override suspend fun doWork(): Result {
        // With no core instance, or while the core is not running, the job ends as success so
        // WorkManager does not retry it.
        coreSdk = DXASdkCore.getInstance() ?: return Result.success()
        if (!coreSdk.running) return Result.success()

        return withContext(coreSdk.dispatchers.io) {
            val screenId = inputData.getLong("screen-id", 0L)
            val screenName = inputData.getString("screen-name") ?: ""
            val postSamplingFlag = inputData.getInt("post-sampling-flag", -1).let {
                if(it == -1) null else it
            }
            val shouldAlwaysUpload = inputData.getBoolean("can-collect-replay", false)

            val core = coreSdk
            // A missing session returns failure, which ends the job with no retry and leaves the
            // screen data uncleared.
            val session = core.realmRepository.getSession(screenId) ?: return@withContext Result.failure() // stop the WorkManager job
            // True only when a screen record exists and holds at least one screenshot; a null
            // record or a null list counts as none.
            val hasScreenRecording = !screenRecordingDataSource.get(screenId)?.screenshots.isNullOrEmpty()
            // With can-collect-replay set but no screenshots recorded, the screen is cleared
            // without uploading; in every other case it goes to upload.
            if(!hasScreenRecording && shouldAlwaysUpload) {
                clearScreenData(screenId, screenName, core)
                Result.success()
            } else {
                upload(session, screenId, screenName, postSamplingFlag)
            }
        }

    }
}
