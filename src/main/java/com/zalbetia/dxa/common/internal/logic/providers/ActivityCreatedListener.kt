/*
 * Callback that ActivityProvider runs for each activity creation it relays.
 */
package com.zalbetia.dxa.common.internal.logic.providers

import android.app.Activity

interface ActivityCreatedListener {
    fun onActivityCreated(activity: Activity)
}
