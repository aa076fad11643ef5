/*
 * Drives screen tracking. start stores the screen info, starts performance monitoring and opens
 * the screen; end stops monitoring, closes the screen and uploads it for non-zero ids. The monitor
 * job is kept per screen id so that end and stopMonitorJobs can cancel it.
 */
package com.zalbetia.dxa.core.screen

import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.ext.cancel
import com.zalbetia.dxa.core.features.FeatureScreen
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.performance.MonitorAppPerformance
import kotlinx.coroutines.Job
import java.util.Date

/**
 * Class responsible to start Screen Tracking.
 *
 */
internal class ScreenTracking(
    private val logService: LogService,
    private val screenInfoDataSource: ScreenInfoDataSource,
    private val monitorAppPerformance: MonitorAppPerformance,
    private val featureScreen: FeatureScreen
) {

    private val jobs: MutableMap<Long, Job> = mutableMapOf()

    /**
     * Stop screen tracking when exits a screen
     *
     * @param screenInfo The ending screen info.
     */
    fun end(screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTracking -> end method called with screenInfo $screenInfo")
        jobs.cancel(screenInfo.id)
        monitorAppPerformance.stop(screenInfo.id)
        featureScreen.endScreen(screenInfo.id, screenInfo.name, System.nanoTime())
        // A screen with id 0 is ended but never uploaded.
        if (screenInfo.id != 0L) featureScreen.uploadScreen(screenInfo.id, System.nanoTime())
    }

    fun start(screenInfo: ScreenInfo) {
        logService.logger.log("♻️ ScreenTracking -> start method called with screenInfo $screenInfo")
        // Stored first so that consent checks by id can resolve the screen's name while it is
        // open.
        screenInfoDataSource.put(screenInfo.id, screenInfo)
        jobs[screenInfo.id] = monitorAppPerformance.start(screenInfo.id)
        // The start is stamped in wall-clock milliseconds, while end passes System.nanoTime
        // values.
        featureScreen.startScreen(screenInfo.id, screenInfo.name, Date().time)
    }

    /**
     * Cancels every monitor job but leaves the jobs in the map.
     */
    fun stopMonitorJobs() = jobs.forEach { (_, job) -> job.cancel() }
}
