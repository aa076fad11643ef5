/*
 * Callback that ActivityProvider runs for each activity pause it relays.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity

interface ActivityPausedListener {
    fun onActivityPaused(activity: Activity)
}
