/*
 * Schedules the background upload of one screen through WorkManager. uploadScreen picks a network
 * constraint from the session's connectivity type and builds a screen-info request. After that
 * request it chains either a video upload, when replay data may be collected, or a clean-up of
 * cached recordings. Every request shares the same constraints and the "DXA_WORK" tag. Every chain
 * joins the one unique queue "uploadScreenInfo", so screens are handled in the order they were
 * scheduled.
 */
package com.zalbetia.dxa.core.workers

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.config.ConfigService

internal class UploadTasksImpl(
    private val workManager: WorkManager,
    private val sessionDataSource: SessionDataSource,
    private val configService: ConfigService
) : UploadTasks {
    override fun uploadScreen(
        screenInfo: ScreenInfo,
        experiencePostSamplingFlag: Int?,
        replayPostSamplingFlag: Int?,
        canCollectExperienceData: Boolean,
        canCollectReplayData: Boolean
    ) {
        val connectivityType = sessionDataSource.get().connectivityType

        // A session seen on mobile data lets the work run on any connection; every other type,
        // including an unknown one, makes the work wait for an unmetered network.
        val networkConstraint = when (connectivityType) {
            ConnectivityType.MOBILE -> NetworkType.CONNECTED
            else -> NetworkType.UNMETERED
        }

        val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(networkConstraint)
                .build()

        // The screen request gets the experience sampling flag and the replay permission, while
        // the replay sampling flag goes only to the video request.
        val screenInfoData =
            UploadScreenInfoWorker.buildData(
                screenInfo.id,
                screenInfo.name,
                experiencePostSamplingFlag,
                canCollectReplayData
            )
        val screenWork =
            OneTimeWorkRequest.Builder(UploadScreenInfoWorker::class.java)
                .setConstraints(constraints)
                .setInputData(screenInfoData)
                .addTag("DXA_WORK")
                .build()

        val videoInfoData =
            UploadVideoWorker.buildData(
                screenInfo.id,
                screenInfo.name,
                configService.currentConfig.mscKeepVideoData,
                replayPostSamplingFlag
            )
        val videoWork =
            OneTimeWorkRequest.Builder(UploadVideoWorker::class.java)
                .setConstraints(constraints)
                .setInputData(videoInfoData)
                .addTag("DXA_WORK")
                .build()

        val workChained =
            if (canCollectReplayData) {
                // APPEND_OR_REPLACE queues this chain behind any pending chain of the same name,
                // or replaces that chain if it has failed or been cancelled; then() starts the
                // video upload only after the screen upload succeeds.
                this.workManager
                    .beginUniqueWork("uploadScreenInfo", ExistingWorkPolicy.APPEND_OR_REPLACE, screenWork)
                    .then(videoWork)
            } else {
                // Without replay permission, the cached recordings for this screen are removed
                // instead of uploaded, once the screen info has been sent.
                val config = configService.currentConfig
                val cleanUpRecordingsData =
                    RemoveRecordingsWorker.buildData(
                        screenInfo.id,
                        screenInfo.name,
                        config.mscKeepVideoData,
                        canCollectExperienceData,
                        config.recordingsPath
                    )
                val removeCachedVideoWork =
                    OneTimeWorkRequest.Builder(RemoveRecordingsWorker::class.java)
                        .setConstraints(constraints)
                        .setInputData(cleanUpRecordingsData)
                        .addTag("DXA_WORK")
                        .build()
                this.workManager
                    .beginUniqueWork(
                        "uploadScreenInfo",
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        screenWork
                    )
                    .then(removeCachedVideoWork)
            }

        // Nothing is scheduled until the chain is enqueued.
        workChained.enqueue()
    }
}
