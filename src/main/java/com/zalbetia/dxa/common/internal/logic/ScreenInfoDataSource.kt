/*
 * Keeps a process-wide in-memory map from screen id to ScreenInfo, plus a shared flow that reports
 * a screen when it is stored and again when it is marked uploaded. The map from mutableMapOf keeps
 * insertion order, and the "last" lookups depend on that order.
 */
package com.zalbetia.dxa.common.internal.logic

import com.zalbetia.dxa.common.internal.models.ScreenInfo
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal object ScreenInfoDataSource {
    private val screens = mutableMapOf<Long, ScreenInfo>()

    /**
     * Replay of 1 means a collector that subscribes late first receives the most recently emitted
     * screen.
     */
    private val screenUploaded = MutableSharedFlow<ScreenInfo>(1)

    fun getWithChildren(screenId: Long): List<ScreenInfo> {
        // Matches on each value's id field rather than the map key, and returns the screen
        // followed by its children, or an empty list when nothing matches.
        return screens.values.find { it.id == screenId }?.let { first ->
            listOf(first) + first.children.orEmpty()
        } ?: emptyList()
    }

    fun getScreenUploadedFlow(): SharedFlow<ScreenInfo> {
        return screenUploaded
    }

    /**
     * The argument is used as the screens map key; an unknown key emits nothing.
     */
    fun setAsUploaded(accountId: Long) {
        screens[accountId]?.run {
            uploaded = true
            screenUploaded.tryEmit(this)
        }
    }

    fun get() = screens

    fun get(screenId: Long) = screens[screenId]

    /**
     * Because of insertion order, the most recently stored screen with this name wins; with no
     * match it returns a default ScreenInfo, never null.
     */
    fun get(screenName: String) = screens.values.lastOrNull { it.name == screenName } ?: ScreenInfo()

    fun getLast() = screens.values.lastOrNull() ?: ScreenInfo()

    fun put(screenId: Long, screenInfo: ScreenInfo) {
        screenUploaded.tryEmit(screenInfo)
        screens[screenId] = screenInfo
    }

    /**
     * Does nothing when the screen is absent or its children list is null.
     */
    fun addChild(screenId: Long, child: ScreenInfo) {
        screens[screenId]?.children?.add(
            child
        )
    }

    fun clear(manualSessionId: Long) {
        screens.remove(manualSessionId)
    }
}
