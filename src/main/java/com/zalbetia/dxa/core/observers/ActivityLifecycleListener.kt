/*
 * Logs activity lifecycle steps across the application, attaches fragment observation to each
 * activity that has a support fragment manager, and brackets screen tracking between resume and
 * pause. Resume starts tracking for an activity and the following pause ends it, so each visible
 * period of an activity is one start/end pair; the remaining callbacks do nothing.
 */
package com.zalbetia.dxa.core.observers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.screen.ActivityScreenTracking

internal class ActivityLifecycleListener(
    private val logService: LogService,
    private val fragmentLifecycleListener: FragmentLifecycleListener,
    private val activityScreenTracking: ActivityScreenTracking,
) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        logService.logger.log("♻️ ActivityLifecycleListener -> onActivityCreated method called. ${activity.javaClass.simpleName}")

        if (activity is FragmentActivity) {
            // The true flag makes the shared fragment listener also receive callbacks for
            // fragments nested inside other fragments; each newly created activity instance has
            // its own manager, so registration repeats on every creation.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleListener, true)
        }
    }

    override fun onActivityStarted(activity: Activity) { }

    override fun onActivityResumed(activity: Activity) {
        logService.logger.log("♻️ ActivityLifecycleListener -> onActivityResumed method called. ${activity.javaClass.simpleName}")
        activityScreenTracking.start(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        logService.logger.log("♻️ ActivityLifecycleListener -> onActivityPaused method called. ${activity.javaClass.simpleName}")
        // Mirrors onActivityResumed, closing the tracking interval that the resume of this same
        // activity opened.
        activityScreenTracking.end(activity)
    }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

    override fun onActivityDestroyed(activity: Activity) { }
}
