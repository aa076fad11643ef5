package app.main

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.fentafen.athome.util.AnalyticsHelper

import java.util.concurrent.atomic.AtomicBoolean

/**
 * A Custom MutableLiveData class whose method of notification to the observer will only notify
 * once per value set.
 */

class SingleLiveEvent<T>: MutableLiveData<T>() {

    private val tag = "SingleLiveEvent"
    /**
     * True from a setValue until one wrapped observer consumes it.
     */
    private val pending= AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only the first wrapped observer to win compareAndSet gets each value.
        if (hasActiveObservers()) {
            AnalyticsHelper.log(tag, "Multiple observers registered but only one will be notified of changes.")
        }

        // Forward the value only if it was set since the last notification
        super.observe(owner, Observer { t ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    @MainThread
    override fun setValue(value: T?) {
        // Set before super.setValue, which delivers to active observers at once.
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Sets the value to null.
     */
    @MainThread
    fun clear() {
        // Observers receive this null as a new value.
        setValue(null)
    }

    /** Fires the event with no value (for events that carry none). */
    @MainThread
    fun call() {
        setValue(null)
    }
}
