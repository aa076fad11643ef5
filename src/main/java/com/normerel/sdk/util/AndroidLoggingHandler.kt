package com.normerel.sdk.util

import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger as JulLogger

/**
 * Sends java.util.logging records, which socket.io and engine.io write, to the SDK's Logger
 * (logcat).
 */
internal class AndroidLoggingHandler : Handler() {

    override fun publish(record: LogRecord?) {
        if (record == null || !isLoggable(record)) return
        val message = "${record.loggerName}: ${record.message}"
        val level = record.level.intValue()
        when {
            level >= Level.SEVERE.intValue() -> Logger.e(message)
            level >= Level.WARNING.intValue() -> Logger.w(message)
            level >= Level.INFO.intValue() -> Logger.i(message)
            level >= Level.FINE.intValue() -> Logger.d(message)
            else -> Logger.v(message)
        }
    }

    override fun flush() {}

    override fun close() {}

    companion object {
        private val socketLoggers = listOf("io.socket")

        /**
         * Installs one handler on the socket.io loggers and lets them log at every level. Calling
         * it again changes nothing.
         */
        @Synchronized
        fun enableForSocketIo() {
            socketLoggers.forEach { name ->
                val logger = JulLogger.getLogger(name)
                if (logger.handlers.none { it is AndroidLoggingHandler }) {
                    logger.addHandler(AndroidLoggingHandler())
                }
                logger.level = Level.ALL
            }
        }
    }
}
