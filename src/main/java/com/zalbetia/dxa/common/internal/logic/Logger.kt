package com.zalbetia.dxa.common.internal.logic

/**
 * Output target for messages; NoOpLogger is the implementation that discards them.
 */
interface Logger {
    /**
     * Logs the given message.
     *
     * @param message the message to be logged.
     * @param error the optional error parameter.
     */
    fun log(
        message: String,
        error: Throwable? = null
    )
}
