/*
 * Logger implementation that discards every message and error it receives.
 */
package com.zalbetia.dxa.common.internal.logic

internal class NoOpLogger : Logger {
    override fun log(
        message: String,
        error: Throwable?
    ) {
        // NoOp
    }
}
