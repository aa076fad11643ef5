package com.zalbetia.dxa.core.performance

import java.util.concurrent.ConcurrentHashMap

/**
 * get returns this for a screen with no stored level, e.g. before put or after clear.
 */
internal const val BATTERY_LEVEL_NOT_AVAILABLE = -1f

/**
 * Data source for getting battery level
 *
 * @property levelByScreen A [MutableMap] to store the latest battery level for each screen
 */
internal object BatteryLevelDataSource {
    // Map of the battery level
    private val levelByScreen = ConcurrentHashMap<Long, Float>()

    fun clear(screenId: Long) {
        levelByScreen.remove(screenId)
    }

    /**
     * Get the battery level for a screen
     * @param [screenId] the screenId
     * @return the [Float] battery level for the [screenId]
     */
    fun get(screenId: Long) = levelByScreen[screenId] ?: BATTERY_LEVEL_NOT_AVAILABLE

    /**
     * Saves the battery level in the [levelByScreen] Map
     */
    fun put(screenId: Long, batteryLevel: Float) { levelByScreen[screenId] = batteryLevel }
}
