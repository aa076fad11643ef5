/*
 * Collects touch events per screen id in a ConcurrentHashMap of mutable lists. put appends to the
 * existing list or starts one, updateLast replaces the newest event, get returns a copy, and clear
 * removes the screen.
 */
package com.zalbetia.dxa.core.event

import com.zalbetia.dxa.core.data.models.TouchEvent

import java.util.concurrent.ConcurrentHashMap

internal object TouchEventDataSource {

    private val touchEventsByScreenId: ConcurrentHashMap<Long, MutableList<TouchEvent>> = ConcurrentHashMap()

    fun put(screenId: Long, event: TouchEvent) {
        touchEventsByScreenId[screenId] = touchEventsByScreenId[screenId]?.also { it.add(event) }
            ?: mutableListOf(event)
    }

    fun updateLast(screenId: Long, event: TouchEvent) {
        // Does nothing for an unknown screen; stored lists always hold at least one event, so
        // lastIndex is valid.
        touchEventsByScreenId[screenId]?.let { it[it.lastIndex] = event }
    }

    /**
     * Copies the list so the caller does not see later appends.
     */
    fun get(screenId: Long): List<TouchEvent> = touchEventsByScreenId.get(screenId)?.toList().orEmpty()

    fun clear(screenId: Long) {
        touchEventsByScreenId.remove(screenId)
    }
}
