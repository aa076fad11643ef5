package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Application
import java.util.concurrent.ConcurrentLinkedQueue

object ApplicationProvider {
    // Automatically populated when the ContentProvider::onCreate calls take place
    @JvmStatic
    val application: Application?
        get() = _application

    // Use this if you're initializing something and need to ensure the app context lives long enough
    @JvmStatic
    fun listen(listener: (Application) -> Unit) {
        // If the application is known, the listener runs now and is not queued. Otherwise it runs
        // when _application is set.
        application?.let(listener)
                ?: applicationListeners.add(listener)
    }

    /**
     * Entries are never removed, so each later non-null assignment runs them all again.
     */
    internal val applicationListeners = ConcurrentLinkedQueue<(Application) -> Unit>()
}
