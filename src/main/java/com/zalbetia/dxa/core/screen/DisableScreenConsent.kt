package com.zalbetia.dxa.core.screen

/**
 * Records per-screen opt-outs by appending the screen name to the analytics or recording disable
 * store; nothing here reads those stores back.
 */
internal class DisableScreenConsent (
    private val disableAnalyticsDataSource: DisableScreenAnalyticsDataSource,
    private val disableRecordingDataSource: DisableScreenRecordingDataSource
) {
    fun disableAnalyticsForScreen(screenName: String) = disableAnalyticsDataSource.put(screenName)
    fun disableRecordingForScreen(screenName: String) = disableRecordingDataSource.put(screenName)
}
