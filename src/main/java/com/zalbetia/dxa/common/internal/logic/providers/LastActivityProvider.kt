/*
 * Connects activity lifecycle callbacks to ActivityProvider when the provider starts. Registration
 * waits through ApplicationProvider.listen until an Application is known. It then forwards
 * created, resumed, paused and destroyed events to the matching ping method, while started,
 * stopped and save-state events are ignored.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class LastActivityProvider : EmptyProvider() {
    override fun onCreate(): Boolean {
        ApplicationProvider.listen { app ->
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, bundle: Bundle?) =
                    ActivityProvider.pingCreatedListeners(activity)

                override fun onActivityResumed(activity: Activity) =
                    ActivityProvider.pingResumedListeners(activity)

                override fun onActivityStopped(activity: Activity) {

                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

                }

                override fun onActivityPaused(activity: Activity) =
                    ActivityProvider.pingPausedListeners(activity)

                override fun onActivityStarted(activity: Activity) {

                }

                override fun onActivityDestroyed(activity: Activity) =
                    ActivityProvider.pingDestroyedListeners(activity)
            })
        }
        // Reports successful creation even when no Application is known yet, in which case the
        // callbacks attach later.
        return true
    }
}
