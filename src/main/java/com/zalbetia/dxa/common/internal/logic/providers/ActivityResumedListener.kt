/*
 * Callback that ActivityProvider runs for each activity resume it relays.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity

interface ActivityResumedListener {
    fun onActivityResumed(activity: Activity)
}
