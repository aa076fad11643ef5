/*
 * Holds process-wide masking settings: an on/off flag, the list of view types to mask, and
 * per-screen lists of views excluded from masking. The per-screen lists live in a
 * ConcurrentHashMap keyed by screen name.
 */
package com.zalbetia.dxa.core.screen

import android.view.View
import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import java.util.concurrent.ConcurrentHashMap

internal object AutoMaskingDataSource {

    private val defaultViewTypes = listOf(
        DXAConfigurationMask.WEB_VIEW,
        DXAConfigurationMask.EDIT_TEXT,
    )

    private var enabled: Boolean = false
    /**
     * The setter always keeps the defaults first, so assigning [X] stores [WEB_VIEW, EDIT_TEXT,
     * X].
     */
    var viewTypes: List<DXAConfigurationMask> = defaultViewTypes.toList()
        set(value) {
            field = defaultViewTypes + value
        }

    private val excludedViewsByScreen: ConcurrentHashMap<String, List<View>> = ConcurrentHashMap()

    fun getIsEnabled(): Boolean = enabled

    fun setIsEnabled(isEnabled: Boolean) {
        enabled = isEnabled
    }

    fun getExcludedViews(screenName: String): List<View> =
        excludedViewsByScreen[screenName] ?: emptyList()

    fun putExcludedViews(screenName: String, unmaskedViews: List<View>) {
        // Only the new batch is deduplicated by view id, and it is appended to whatever the screen
        // already has.
        excludedViewsByScreen[screenName] = getExcludedViews(screenName) + unmaskedViews.distinctBy { it.id }
    }

    fun removeExcludeViews(screenName: String, toRemoveFromExcluded: List<View>) {
        // Removal matches views by equality, not by id.
        excludedViewsByScreen[screenName] = getExcludedViews(screenName).toMutableList().apply {
            removeAll(toRemoveFromExcluded)
        }
    }

}
