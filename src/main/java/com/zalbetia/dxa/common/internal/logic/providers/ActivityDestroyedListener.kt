/*
 * Callback that ActivityProvider runs for each activity destruction it relays.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity

interface ActivityDestroyedListener {
    fun onActivityDestroyed(activity: Activity)
}
