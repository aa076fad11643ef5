/*
 * Tracks the app's current foreground activity and publishes it as a read-only StateFlow.
 * Constructing the class registers lifecycle callbacks on the Application. The flow stays null
 * until the first activity is resumed. After that it holds the activity most recently resumed or
 * paused, and other components read activity.value when they need a window-backed context.
 */
package com.normerel.sdk.context

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ContextWatcher(val appContext: Context) {

    private val _activity = MutableStateFlow<Activity?>(null)
    val activity: StateFlow<Activity?> = _activity.asStateFlow()

    init {
        registerActivityLifecycleCallback(appContext)
    }

    private fun registerActivityLifecycleCallback(context: Context) {
        // Throws IllegalArgumentException for any non-Application context, because only
        // Application can register activity lifecycle callbacks.
        require(context is Application) { "NormeRel requires Application context to function properly" }
        context.registerActivityLifecycleCallbacks(lifecycleCallback())
    }

    /**
     * Returns a new listener object on each call; only the one created from init is registered.
     */
    fun lifecycleCallback() : Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                // Retries compareAndSet until it succeeds; the new value does not depend on the
                // old one, so the outcome equals a plain assignment.
                while (true) {
                    val oldValue = _activity.value
                    val newValue = activity

                    if (_activity.compareAndSet(oldValue, newValue)) {
                        break
                    }
                }
            }

            override fun onActivityPaused(activity: Activity) {
                // Stores the same activity as on resume, so a paused activity stays in the flow
                // until another activity is resumed or paused.
                while (true) {
                    val oldValue = _activity.value
                    val newValue = activity

                    if (_activity.compareAndSet(oldValue, newValue)) {
                        break
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        }
    }
}
