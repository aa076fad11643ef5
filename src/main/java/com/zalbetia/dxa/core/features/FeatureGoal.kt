/*
 * Records a named goal against the current screen, with optional value and currency. A value of
 * 0.0 and `Currency.EMPTY` are treated as "not given" and leave those goal fields unset. If no
 * screen is known, the call returns before saving or logging. The goal is saved only when the last
 * screen has a non-empty name.
 */
package com.zalbetia.dxa.core.features

import com.zalbetia.dxa.common.enums.Currency
import com.zalbetia.dxa.common.internal.logic.ScreenInfoDataSource
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.Goal

internal class FeatureGoal(
    private val coreSdk: DXASdkCore,
    private val screenInfoDataSource: ScreenInfoDataSource,
) {
    suspend fun sendGoalInformation(goalName: String, value: Double, currency: Currency) {
        val goal = Goal(goalName)
        if (value != 0.0) {
            goal.conv = value
        }
        if (currency != Currency.EMPTY) {
            goal.conc = currency.value
        }

        // Get the current screen
        val lastScreen = screenInfoDataSource.get().values.lastOrNull() ?: return
        if (lastScreen.name.isNotEmpty()) {
            this.coreSdk.realmRepository.saveCollection(lastScreen.id, goal)
        }
        // This log runs even when the save was skipped for an unnamed screen.
        this.coreSdk.logger.log(
            "🏆 FeatureGoal::sendGoalInformation method called -> screenName: ${lastScreen.name} | goalName: $goalName | value: $value | currency: $currency",
        )
    }
}
