/*
 * Keeps a list of views to mask for each screen name, in a thread-safe map. put appends the new
 * views to the stored list and delete subtracts them; both first collapse incoming views that
 * share an id.
 */
package com.zalbetia.dxa.core.screen

import android.view.View
import java.util.concurrent.ConcurrentHashMap

internal object ScreenMaskedViewsDataSource {

    private val screenMaskedViews = ConcurrentHashMap<String, List<View>>()

    fun clear(screenName: String) {
        screenMaskedViews.remove(screenName)
    }

    fun delete(screenName: String, maskedViews: List<View>) {
        // Subtracting a set removes every occurrence of each view from the stored list, so a view
        // added by two puts is gone after one delete.
        screenMaskedViews[screenName] = get(screenName) - maskedViews.distinctById().toSet()
    }

    fun get(screenName: String): List<View> = screenMaskedViews[screenName] ?: listOf()

    fun put(screenName: String, maskedViews: List<View>) {
        screenMaskedViews[screenName] = get(screenName) + maskedViews.distinctById()
    }

    /** One view per id; views with no id are each their own. */
    private fun List<View>.distinctById() = distinctBy { if (it.id == View.NO_ID) it else it.id }
}
