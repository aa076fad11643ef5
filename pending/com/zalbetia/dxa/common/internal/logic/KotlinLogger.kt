package com.zalbetia.dxa.common.internal.logic

import aj.a_2
import aj.c_2

internal class KotlinLogger(private val tag: String = "\uD83D\uDD36MedalliaDxa\uD83D\uDD37 (\uD83C\uDF4C)") :
    Logger {
    private val logger: a_2 = c_2.a.a {}
    override fun log(
        message: String,
        e: Throwable?
    ) {
        // An error is passed along with the message and also appended to the message as text.
        if (e != null) {
            logger.b(e) { "$tag::$message -> $e" }
        } else {
            logger.c { "$tag::$message" }
        }
    }
}
