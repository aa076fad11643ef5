/*
 * Content provider that stores the hosting Application at startup, which runs any queued
 * ApplicationProvider listeners.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Application

internal class AppContextProvider : EmptyProvider() {
    override fun onCreate(): Boolean {
        (context as? Application)?.let {
            _application = it
        }

        return true
    }
}
