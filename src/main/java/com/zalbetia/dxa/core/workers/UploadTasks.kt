/*
 * Defines the entry point for queuing one screen's upload, given its sampling flags and collection
 * permissions.
 */
package com.zalbetia.dxa.core.workers

import com.zalbetia.dxa.common.internal.models.ScreenInfo

interface UploadTasks {
    fun uploadScreen(
        screenInfo: ScreenInfo,
        experiencePostSamplingFlag: Int?,
        replayPostSamplingFlag: Int?,
        canCollectExperienceData: Boolean,
        canCollectReplayData: Boolean
    )

    companion object {
        const val DXA_WORKERS_TAG = "DXA_WORK"
    }
}
