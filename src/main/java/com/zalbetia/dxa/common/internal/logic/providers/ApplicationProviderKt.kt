/*
 * Holds the process Application and runs every queued ApplicationProvider listener each time a
 * non-null value is assigned. The application getter returns the stored value if there is one.
 * Otherwise it asks ActivityThread for the current application through reflection, then stores the
 * result, which also fires the listeners.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

// Setting a non-null application notifies every waiting listener
@SuppressLint("StaticFieldLeak")
internal var _application: Application? = null
    set(value) {
        field = value
        value?.let { app ->
            ApplicationProvider.applicationListeners.forEach { listener -> listener(app) }
        }
    }

internal val application: Application?
    get() {
        // Check if already configured
        if (_application != null) return _application

        // Reflection errors propagate to the caller. A null or non-Application result returns null
        // and stores nothing.
        val activityThreadClass = Class.forName("android.app.ActivityThread")
        val activityThread = activityThreadClass
                .getDeclaredMethod("currentApplication").invoke(null)
        return (activityThread as? Context)?.let { it as? Application }?.also {
            _application = it
        }
    }
