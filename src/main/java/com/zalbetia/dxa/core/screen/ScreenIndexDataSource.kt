/*
 * Numbers screens in put order from a shared counter, so after reset, put(a) then put(b) maps a to
 * 1 and b to 2.
 */
package com.zalbetia.dxa.core.screen

import java.util.concurrent.ConcurrentHashMap

internal object ScreenIndexDataSource {

    private var screenIndex: Int = 0

    private val indexByScreenId = ConcurrentHashMap<Long, Int>()

    /**
     * Only the counter restarts; entries already in the map stay until clear removes them.
     */
    fun reset() {
        screenIndex = 0
    }

    fun get(screenId: Long) = indexByScreenId[screenId]

    fun get(): Map<Long, Int> = indexByScreenId

    fun put(screenId: Long) {
        indexByScreenId[screenId] = ++screenIndex
    }

    fun clear(screenId: Long) {
        indexByScreenId.remove(screenId)
    }
}
