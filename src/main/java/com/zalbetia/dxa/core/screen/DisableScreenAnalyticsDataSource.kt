package com.zalbetia.dxa.core.screen

/**
 * Collects screen names with analytics turned off; get returns the live list, duplicates included.
 */
internal object DisableScreenAnalyticsDataSource {
    private val screenNames = mutableListOf<String>()

    fun get(): List<String> = screenNames

    fun put(screenName: String) {
        screenNames.add(screenName)
    }
}
