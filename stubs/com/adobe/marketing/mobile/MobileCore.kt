// Stand-in for Adobe Experience Platform Mobile Core (com.adobe.marketing.mobile:core), which is
// not served here. Only the members the app calls; tracked actions and states are kept in memory.
package com.adobe.marketing.mobile

object MobileCore {
    /** Actions tracked in this process, newest last. */
    @JvmStatic
    val trackedActions: MutableList<Pair<String, Map<String, String>?>> = mutableListOf()

    /** States tracked in this process, newest last. */
    @JvmStatic
    val trackedStates: MutableList<Pair<String, Map<String, String>?>> = mutableListOf()

    @JvmStatic
    fun trackAction(action: String, contextData: Map<String, String>?) {
        synchronized(trackedActions) { trackedActions.add(action to contextData) }
    }

    @JvmStatic
    fun trackState(state: String, contextData: Map<String, String>?) {
        synchronized(trackedStates) { trackedStates.add(state to contextData) }
    }

    @JvmStatic
    fun extensionVersion(): String = "stand-in"
}
