/*
 * Gives Java callers static one-argument logging calls that forward straight to Logger, so every
 * message still goes through Logger's level check.
 */
package com.normerel.sdk.util

class Log private constructor() {
    companion object {

        @JvmStatic
        fun d(message: String) {
            Logger.d(message)
        }

        @JvmStatic
        fun e(message: String) {
            Logger.e(message)
        }

        @JvmStatic
        fun i(message: String) {
            Logger.i(message)
        }

        @JvmStatic
        fun v(message: String) {
            Logger.v(message)
        }

        @JvmStatic
        fun w(message: String) {
            Logger.w(message)
        }
    }
}
