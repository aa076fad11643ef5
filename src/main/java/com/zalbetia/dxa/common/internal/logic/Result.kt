/*
 * Two-case outcome: Expected wraps a value, while Unexpected is typed as Result<Nothing> so it
 * fits any Result<T>, and carries a code (default 500) and a message.
 */
package com.zalbetia.dxa.common.internal.logic

sealed class Result<out T> {
    data class Expected<T>(val result: T) : Result<T>()
    data class Unexpected(val code: Int = 500, val message: String) : Result<Nothing>()
}
