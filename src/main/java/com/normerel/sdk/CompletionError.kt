/*
 * Models the failure cases a completion callback can receive, all carrying a text message; the
 * captcha case also carries a challenge to be answered.
 */
package com.normerel.sdk

import android.graphics.Bitmap

sealed class CompletionError(val message: String) {
    class InternalError(message: String): CompletionError(message)
    class SocketError(message: String): CompletionError(message)
    class KnockDenied(message: String): CompletionError(message)
    class KnockTimeout(message: String): CompletionError(message)
    class StateError(message: String): CompletionError(message)
    class WaitingForKnock(message: String): CompletionError(message)
    class HttpError(message: String): CompletionError(message)

    /**
     * The caller shows the bitmap, then calls solve, which routes the challenge back through the
     * solution callback given at construction.
     */
    class RequestedCaptcha(message: String, val challenge: Challenge): CompletionError(message) {
        data class Challenge(
            internal val id: String
            , private val solution: (Challenge) -> Unit
            , val bitmap: Bitmap
        ) {
            /**
             * Stays null until solve runs, and only solve can set it, so the callback sees the
             * answer.
             */
            internal var answer: String? = null
                private set

            fun solve(answer: String) {
                this.answer = answer
                solution.invoke(this)
            }
        }
    }
}
