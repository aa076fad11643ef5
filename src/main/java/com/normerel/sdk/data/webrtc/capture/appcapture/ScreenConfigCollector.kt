/*
 * Stores each new screen config in the drawer cache and, only when an activity is available,
 * recomputes the cached app bounds from it.
 */
package com.normerel.sdk.data.webrtc.capture.appcapture

import com.normerel.sdk.domain.entity.ScreenConfig
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenConfigCollector(private val drawer: ViewRootDrawer) :
    FlowCollector<ScreenConfig> {

    override suspend fun emit(value: ScreenConfig) {
        drawer.drawerCache.screenConfig = value
        val activity = drawer.viewRootExtractor.getActivity()
        if (activity != null) {
            drawer.drawerCache.updatedAppBounds(activity, value)
        }
    }
}
