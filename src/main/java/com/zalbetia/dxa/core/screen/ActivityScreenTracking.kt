/*
 * Starts and stops tracking for activity-based screens. It resolves a screen name, honours the
 * configured skip list, and passes one ScreenInfo to the touch, tracking, recording and analytics
 * services. start builds the ScreenInfo and registers view-tree listeners on the window's root
 * view. end looks the screen up again by the same resolved name and tears everything down. An
 * explicit name also makes the activity the remembered last activity until the matching end clears
 * it.
 */
package com.zalbetia.dxa.core.screen

import android.app.Activity
import android.view.View
import com.zalbetia.dxa.common.enums.ScreenType
import com.zalbetia.dxa.common.extensions.getValidScreenName
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.device.DeviceOrientation
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.ViewTreeListeners

internal class ActivityScreenTracking(
    private val logService: LogService,
    private val configService: ConfigService,
    private val viewTreeListeners: ViewTreeListeners,
    private val deviceOrientation: DeviceOrientation,
    private val lastActivityDataSource: LastActivityDataSource,
    private val screenInfoDataSource: ScreenInfoDataSource,
    private val screenTracking: ScreenTracking,
    private val screenRecording: ScreenRecording,
    private val screenTouches: ScreenTouches,
    private val screenAnalytics: ScreenAnalytics,
) {

    fun start(activity: Activity, name: String = "") {
        // An explicit name goes through getValidScreenName, and an empty one falls back to the
        // class name, so start on an instance of MainActivity with no name tracks "MainActivity".
        val screenName = name.takeIf { it.isNotEmpty() }?.getValidScreenName()
            ?: activity.javaClass.simpleName
        // Names on the configured skip list return here, before listeners, recording or the
        // last-activity slot are touched.
        if (configService.currentConfig.dstDisableScreenTracking.contains(screenName)) {
            logService.logger.log(
                "♻️ ActivityScreenTracking:: skipping screen with name:$screenName",
            )
            return
        }

        if (name.isNotEmpty()) {
            lastActivityDataSource.put(activity)
        }
        viewTreeListeners.enable(activity.window.decorView.rootView)
        // Orientation is read once from the flow's current value at start and is not updated later
        // by this class.
        val screenInfo = ScreenInfo(
            System.nanoTime(),
            screenName,
            ScreenType.ACTIVITY,
            orientation = deviceOrientation.onOrientationChangedFlow.value.value,
        )

        // Recording is initialized with this id and name before any of the start calls below run.
        screenRecording.initialize(screenInfo.id, screenName)

        logService.logger.log(
            "♻️ ActivityScreenTracking::start for activity with id ${screenInfo.id} and name ${screenInfo.name}",
        )

        screenTouches.enable(activity.window, screenInfo)
        screenTouches.start(screenInfo)
        screenTracking.start(screenInfo)
        screenRecording.start(activity, screenInfo)
        screenAnalytics.start(screenInfo)
    }

    fun end(activity: Activity, name: String = "") {
        val screenName = name.takeIf { it.isNotEmpty() }?.getValidScreenName()
            ?: activity.javaClass.simpleName
        // end recomputes the name exactly as start does, so both calls must receive the same name
        // for this lookup to find the screen.
        val screenInfo = screenInfoDataSource.get(screenName)
        // An entry with an empty name is treated as no tracked screen, so nothing is torn down.
        if (screenInfo.name.isEmpty()) {
            return
        }
        if (name.isNotEmpty()) {
            lastActivityDataSource.clear()
        }
        viewTreeListeners.disable(activity.window.decorView.rootView)

        logService.logger.log(
            "♻️ ActivityScreenTracking::end for activity with id ${screenInfo.id} and name ${screenInfo.name}",
        )

        // Touches are ended before their window hook is disabled, which reverses start, where the
        // hook is enabled before touches start.
        screenTouches.end(screenInfo)
        screenTouches.disable(activity.window, screenInfo)
        screenAnalytics.end(screenInfo)
        screenRecording.end(screenInfo.id)
        screenTracking.end(screenInfo)
    }

    /**
     * Lets callers attach or detach the same view-tree listeners on any other view.
     */
    fun startListeningViewChanges(view: View) =
        viewTreeListeners.enable(view)

    fun stopListeningViewChanges(view: View) =
        viewTreeListeners.disable(view)

}
