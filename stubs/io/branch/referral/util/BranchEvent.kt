// Stand-in for Branch's BranchEvent (io.branch.sdk.android:library), which is not served here.
// Logged events are kept in memory and sent nowhere.
package io.branch.referral.util

import android.content.Context

class BranchEvent(val eventName: String) {
    val customData: MutableMap<String, String> = LinkedHashMap()

    fun addCustomDataProperty(key: String, value: String): BranchEvent {
        customData[key] = value
        return this
    }

    fun logEvent(context: Context): Boolean {
        synchronized(loggedEvents) { loggedEvents.add(this) }
        return true
    }

    companion object {
        @JvmStatic
        val loggedEvents: MutableList<BranchEvent> = mutableListOf()
    }
}
