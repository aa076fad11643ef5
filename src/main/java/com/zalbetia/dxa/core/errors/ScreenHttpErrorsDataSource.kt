/*
 * Process-wide map from screen id to its reported HTTP error. put replaces any earlier error for
 * the same id, and get() returns the live map rather than a copy.
 */
package com.zalbetia.dxa.core.errors

object ScreenHttpErrorsDataSource {
    private val screenHttpErrors = mutableMapOf<Long, ScreenHttpError>()

    operator fun get(screenId: Long): ScreenHttpError? {
        return screenHttpErrors[screenId]
    }

    fun get(): Map<Long, ScreenHttpError> {
        return screenHttpErrors
    }

    fun put(screenId: Long, screenHttpError: ScreenHttpError) {
        screenHttpErrors[screenId] = screenHttpError
    }

    fun remove(screenId: Long): ScreenHttpError? {
        return screenHttpErrors.remove(screenId)
    }
}
