package com.zalbetia.dxa.core.performance

import java.util.concurrent.ConcurrentHashMap

/**
 * Data source for Performance data about the Allocated JVM Memory
 * Allows setting a list of Allocated JVM Memory for a screen and also clearing the list of a screen
 */
internal object AllocatedJvmMemoryDataSource {
    /**
     * Each update stores a new list instead of mutating the old one, so a list returned by get is
     * not changed by later puts.
     */
    private val valuesByScreen = ConcurrentHashMap<Long, List<Float>>()

    fun clear(screenId: Long) {
        valuesByScreen.remove(screenId)
    }

    /**
     * Get the list of Allocated JVM Memory for a screen
     * @param [screenId] the screenId
     * @return the [List] of Allocated JVM Memory for the [screenId]
     */
    fun get(screenId: Long) = valuesByScreen[screenId] ?: emptyList()

    /**
     * Save the Allocated JVM Memory in MB for a screenId
     */
    fun putOrUpdate(screenId: Long, allocatedJvmMemoryInMb: Float) {
        // Samples are appended in call order, e.g. [120.5] then 130 gives [120.5, 130.0].
        val performanceValues = get(screenId)
        if (performanceValues.isEmpty()) {
            valuesByScreen[screenId] = listOf(allocatedJvmMemoryInMb)
        } else {
            valuesByScreen[screenId] = performanceValues + allocatedJvmMemoryInMb
        }
    }
}
