/*
 * Process-wide map from screen id to the Window.Callback a window had before enableWindowCallback
 * replaced it; disableWindowCallback reads the entry and then clears it.
 */
package com.zalbetia.dxa.common.internal.logic

import android.view.Window

internal object WindowCallbackDataSource {
    private val callbacks = mutableMapOf<Long, Window.Callback>()

    /**
     * Returns the live mutable map, not a copy.
     */
    fun get() = callbacks

    fun get(screenId: Long) = callbacks[screenId]

    fun put(manualSessionId: Long, windowCallback: Window.Callback) {
        callbacks[manualSessionId] = windowCallback
    }

    fun clear(manualSessionId: Long) {
        callbacks.remove(manualSessionId)
    }
}
