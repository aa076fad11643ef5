/*
 * Passes activity lifecycle events on to registered listeners and remembers the activity that was
 * last created or resumed. LastActivityProvider calls the internal ping methods from its lifecycle
 * callbacks. Other code registers through the addListen overloads, picked by listener interface,
 * and unregisters with removeListener. Each event type has its own queue, and a ping runs that
 * queue's listeners in registration order on the calling thread.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue

object ActivityProvider {
    /**
     * The concurrent queues let listeners be added or removed while a ping is iterating, without
     * an exception. A listener added twice runs twice, and each remove drops one copy.
     */
    private val createdListeners = ConcurrentLinkedQueue<ActivityCreatedListener>()
    private val resumedListeners = ConcurrentLinkedQueue<ActivityResumedListener>()
    private val pausedListeners = ConcurrentLinkedQueue<ActivityPausedListener>()
    private val destroyedListeners = ConcurrentLinkedQueue<ActivityDestroyedListener>()


    @JvmStatic
    fun addListen(listener: ActivityCreatedListener) {
        createdListeners += listener
    }

    @JvmStatic
    fun addListen(listener: ActivityDestroyedListener) {
        destroyedListeners += listener
    }

    @JvmStatic
    fun addListen(listener: ActivityPausedListener) {
        pausedListeners += listener
    }

    @JvmStatic
    fun addListen(listener: ActivityResumedListener) {
        resumedListeners += listener
    }

    /**
     * Held weakly so a finished activity can still be collected, after which currentActivity reads
     * null. It also reads null before the first create or resume, and pause or destroy never
     * change it.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    @JvmStatic
    val currentActivity: Activity?
        get() = currentActivityRef?.get()

    @JvmStatic
    fun removeListener(listener: ActivityCreatedListener) {
        createdListeners -= listener
    }

    @JvmStatic
    fun removeListener(listener: ActivityDestroyedListener) {
        destroyedListeners -= listener
    }

    @JvmStatic
    fun removeListener(listener: ActivityPausedListener) {
        pausedListeners -= listener
    }

    @JvmStatic
    fun removeListener(listener: ActivityResumedListener) {
        resumedListeners -= listener
    }

    internal fun pingCreatedListeners(activity: Activity) {
        // Set before notifying, so listeners that read currentActivity see this activity.
        currentActivityRef = WeakReference(activity)
        for (listener in createdListeners) {
            listener.onActivityCreated(activity)
        }
    }

    internal fun pingDestroyedListeners(activity: Activity) {
        for (listener in destroyedListeners) {
            listener.onActivityDestroyed(activity)
        }
    }

    internal fun pingPausedListeners(activity: Activity) {
        for (listener in pausedListeners) {
            listener.onActivityPaused(activity)
        }
    }

    internal fun pingResumedListeners(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        for (listener in resumedListeners) {
            listener.onActivityResumed(activity)
        }
    }
}
