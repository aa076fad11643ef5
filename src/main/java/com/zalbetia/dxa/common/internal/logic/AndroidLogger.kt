/*
 * Sends messages to android.util.Log under a fixed default tag, at error level with the stack
 * trace when a throwable is given and at debug level otherwise.
 */
package com.zalbetia.dxa.common.internal.logic

import android.util.Log

internal class AndroidLogger(private val tag: String = "\uD83D\uDD36MedalliaDxa\uD83D\uDD37 (\uD83C\uDF4C)") :
    Logger {
    override fun log(
        message: String,
        e: Throwable?
    ) {
        if (e != null) {
            Log.e(tag, message, e)
        } else {
            Log.d(tag, message)
        }
    }
}
