package com.zalbetia.dxa.core.screen

import android.app.Activity

/**
 * Holds at most one Activity reference; put replaces it, clear drops it, and get returns null when
 * nothing is held.
 */
internal class LastActivityDataSource {

    private var activity: Activity? = null

    fun clear() {
        activity = null
    }

    fun get(): Activity? = activity

    fun put(activity: Activity) {
        this.activity = activity
    }

}
