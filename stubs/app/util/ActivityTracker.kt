// Stand-in for the chat UI SDK's activity tracker (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served): remembers the last resumed activity, weakly, until it pauses.
package app.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var current: WeakActivityRef<Activity> = WeakActivityRef.empty()

    open fun currentActivity(): Activity? = current.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakActivityRef.of(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        if (current.get() === activity) {
            current = WeakActivityRef.empty()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
