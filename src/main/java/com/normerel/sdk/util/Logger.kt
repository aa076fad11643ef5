/*
 * Filters SDK messages by the shared logLevel and writes them to the Android log under one tag.
 * The vararg overloads format the message with MessageFormat and then reuse the plain overloads.
 * Setting the level through logLevel(level) also turns on mediasoup logging for levels below
 * DEBUG.
 */
package com.normerel.sdk.util

import com.normerel.sdk.NormeRel
import java.text.MessageFormat

private const val SDK_LOG_TAG = "Sample Live SDK"

object Logger {

    var logLevel: NormeRel.Configuration.LogLevel = NormeRel.Configuration.LogLevel.INFO

    fun d(message: String, vararg args: Any?) {
        // MessageFormat treats the array as its argument list, so d("peer {0}", "a") logs "peer
        // a". The formatting runs even when the level check then drops the message.
        d(MessageFormat(message).format(args))
    }

    fun e(message: String, vararg args: Any?) {
        e(MessageFormat(message).format(args))
    }

    /**
     * Only if the log level is below DEBUG - not enabled for other values
     */
    fun enableForSocketIfNeeded() {
        // Levels compare by enum declaration order, so only levels declared before DEBUG turn on
        // the socket handler.
        if (logLevel < NormeRel.Configuration.LogLevel.DEBUG) {
            AndroidLoggingHandler.enableForSocketIo()
        }
    }

    fun i(message: String, vararg args: Any?) {
        i(MessageFormat(message).format(args))
    }

    fun logLevel(level: NormeRel.Configuration.LogLevel) {
        // Assigning the property directly skips the mediasoup setup below.
        logLevel = level
        if (level < NormeRel.Configuration.LogLevel.DEBUG) {
            org.mediasoup.droid.Logger.setLogLevel(org.mediasoup.droid.Logger.LogLevel.LOG_DEBUG)
            org.mediasoup.droid.Logger.setDefaultHandler()
        }
    }

    fun v(message: String, vararg args: Any?) {
        v(MessageFormat(message).format(args))
    }

    fun w(message: String, vararg args: Any?) {
        w(MessageFormat(message).format(args))
    }

    /**
     * Send a DEBUG log message
     */
    fun d(message: String) {
        // Debug output needs a level declared before INFO. The e and w overloads below skip the
        // level check and always write.
        if (logLevel < NormeRel.Configuration.LogLevel.INFO) {
            android.util.Log.d(SDK_LOG_TAG, message)
        }
    }

    /**
     * Send an ERROR log message
     */
    fun e(message: String) {

        android.util.Log.e(SDK_LOG_TAG, message)

    }

    /**
     * Send an INFO log message
     */
    fun i(message: String) {
        if (logLevel < NormeRel.Configuration.LogLevel.ERROR) {
            android.util.Log.i(SDK_LOG_TAG, message)
        }
    }

    /**
     * Send a VERBOSE log message
     */
    fun v(message: String) {
        if (logLevel < NormeRel.Configuration.LogLevel.DEBUG) {
            android.util.Log.v(SDK_LOG_TAG, message)
        }
    }

    fun w(message: String) {
        android.util.Log.w(SDK_LOG_TAG, message)
    }

    fun d(message: String, t: Throwable) {
        if (logLevel < NormeRel.Configuration.LogLevel.INFO) {
            android.util.Log.d(SDK_LOG_TAG, message, t)
        }
    }

    fun e(message: String, e: Throwable?) {
        android.util.Log.e(SDK_LOG_TAG, message, e)
    }

}
