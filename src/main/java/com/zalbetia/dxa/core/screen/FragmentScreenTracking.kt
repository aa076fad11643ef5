/*
 * Starts and stops tracking for fragment screens, named by their class's simple name, and links
 * each one to a parent screen id. start skips names on the configured skip list and hooks
 * view-tree listeners to a dialog fragment's window. It then builds a FRAGMENT ScreenInfo and
 * registers it as a child of its parent before starting touches, tracking and analytics. Unlike
 * activity tracking, it initializes recording but does not start it or enable touches on a window,
 * and end does not end recording.
 */
package com.zalbetia.dxa.core.screen

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.zalbetia.dxa.common.enums.ScreenType
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.device.DeviceOrientation
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.observers.ViewTreeListeners

internal class FragmentScreenTracking(
    private val logService: LogService,
    private val configService: ConfigService,
    private val viewTreeListeners: ViewTreeListeners,
    private val deviceOrientation: DeviceOrientation,
    private val screenInfoDataSource: ScreenInfoDataSource,
    private val screenTracking: ScreenTracking,
    private val screenRecording: ScreenRecording,
    private val screenTouches: ScreenTouches,
    private val screenAnalytics: ScreenAnalytics,
) {

    fun start(fragment: Fragment) {
        val fragmentName = fragment.javaClass.simpleName
        if (configService.currentConfig.dstDisableScreenTracking.contains(fragmentName)) {
            logService.logger.log(
                "♻️ FragmentScreenTracking:: skipping fragment with name:$fragmentName",
            )
            return
        }
        (fragment as? DialogFragment)?.dialog?.window?.decorView?.rootView?.let { rootView ->
            viewTreeListeners.enable(rootView)
        }
        // Parent is the tracked parent fragment, otherwise the hosting activity
        val parent: Any? =
            fragment.parentFragment?.takeIf {
                // A parent fragment counts as tracked only when its stored id is non-zero;
                // otherwise the hosting activity is used.
                screenInfoDataSource.get(it.javaClass.simpleName).id != 0L
            } ?: fragment.activity
        // With no parent at all the id is an empty string; otherwise it is the stored id for the
        // parent's class name, as text.
        val parentId = parent?.javaClass?.simpleName?.let {
            screenInfoDataSource.get(it).id.toString()
        }.orEmpty()
        // The fourth argument is true when the fragment sits inside another fragment or is not
        // visible at start.
        val screenInfo = ScreenInfo(
            System.nanoTime(),
            fragment.javaClass.simpleName,
            ScreenType.FRAGMENT,
            fragment.parentFragment != null || !fragment.isVisible,
            parentId,
            orientation = deviceOrientation.onOrientationChangedFlow.value.value,
        )

        screenRecording.initialize(screenInfo.id, fragmentName)

        logService.logger.log(
            "♻️ FragmentScreenTracking::start for fragment with id ${screenInfo.id} and name ${screenInfo.name}",
        )

        // An empty parentId fails toLongOrNull, so a fragment with no parent is never added as a
        // child.
        parentId.toLongOrNull()?.let {
            screenInfoDataSource.addChild(it, screenInfo)
        }

        screenTouches.start(screenInfo)
        screenTracking.start(screenInfo)
        screenAnalytics.start(screenInfo)
    }

    fun end(fragment: Fragment) {
        (fragment as? DialogFragment)?.dialog?.window?.decorView?.rootView?.let { rootView ->
            viewTreeListeners.disable(rootView)
        }

        // The lookup uses the class's simple name, as start did. An empty name means nothing was
        // tracked and end stops here, after the dialog listeners were already disabled.
        val screenInfo = screenInfoDataSource.get(fragment.javaClass.simpleName)
        if (screenInfo.name.isEmpty()) {
            return
        }

        logService.logger.log(
            "♻️ FragmentScreenTracking::end for fragment with id ${screenInfo.id} and name ${screenInfo.name}",
        )

        screenTouches.end(screenInfo)
        screenAnalytics.end(screenInfo)
        screenTracking.end(screenInfo)
    }
}
