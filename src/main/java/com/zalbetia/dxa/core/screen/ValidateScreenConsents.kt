/*
 * Decides, by screen id, whether analytics and recording are allowed by looking up the screen's
 * name and checking it against the matching disabled-names list. An id with no stored screen info
 * is allowed.
 */
package com.zalbetia.dxa.core.screen

import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource

internal class ValidateScreenConsents(
    private val disableAnalyticsDataSource: DisableScreenAnalyticsDataSource,
    private val disableRecordingDataSource: DisableScreenRecordingDataSource,
    private val screenInfoDataSource: ScreenInfoDataSource
) {

    fun acceptAnalyticsForScreen(screenId: Long) =
        screenInfoDataSource.get(screenId)?.let { !disableAnalyticsDataSource.get().contains(it.name) } ?: true

    fun acceptRecordingForScreen(screenId: Long) =
        screenInfoDataSource.get(screenId)?.let { !disableRecordingDataSource.get().contains(it.name) } ?: true
}
