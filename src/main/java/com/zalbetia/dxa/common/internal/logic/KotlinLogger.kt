/*
 * Sends messages through a kotlin-logging KLogger, prefixing each with the tag and "::". With a
 * throwable it logs at error level, passing the throwable and also appending it after " -> ".
 * Without one it logs at info level.
 */
package com.zalbetia.dxa.common.internal.logic

import mu.KLogger
import mu.KotlinLogging

internal class KotlinLogger(private val tag: String = "\uD83D\uDD36MedalliaDxa\uD83D\uDD37 (\uD83C\uDF4C)") :
    Logger {
    private val logger: KLogger = KotlinLogging.logger {}
    override fun log(
        message: String,
        e: Throwable?
    ) {
        if (e != null) {
            logger.error(e) { "$tag::$message -> $e" }
        } else {
            logger.info { "$tag::$message" }
        }
    }
}
