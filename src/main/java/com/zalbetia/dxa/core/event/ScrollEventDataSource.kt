/*
 * Keeps the scroll TouchEvents of each screen in memory. put appends to a new list per screen, get
 * and clear read or drop that list, and the getLast helpers read the newest event's offsets and
 * coordinates.
 */
package com.zalbetia.dxa.core.event

import com.zalbetia.dxa.core.data.models.TouchEvent

internal object ScrollEventDataSource {

    private val eventsByScreenId = mutableMapOf<Long, List<TouchEvent>>()

    fun put(screenId: Long, touchEvent: TouchEvent) {
        val screenEvents = eventsByScreenId[screenId]
        eventsByScreenId[screenId] = screenEvents.orEmpty() + touchEvent
    }

    fun get(screenId: Long) = eventsByScreenId[screenId].orEmpty()

    fun clear(screenId: Long) {
        eventsByScreenId.remove(screenId)
    }

    /**
     * Returns 0F when the screen has no entry; a stored list is never empty, because only put
     * writes and it always adds one event.
     */
    fun getLastOffsetY(screenId: Long) = eventsByScreenId[screenId]?.lastOrNull()?.oY ?: 0F
    fun getLastOffsetX(screenId: Long) = eventsByScreenId[screenId]?.lastOrNull()?.oX ?: 0F

    fun getLastY(screenId: Long) = eventsByScreenId[screenId]?.lastOrNull()?.y ?: 0F
    fun getLastX(screenId: Long) = eventsByScreenId[screenId]?.lastOrNull()?.x ?: 0F
}
