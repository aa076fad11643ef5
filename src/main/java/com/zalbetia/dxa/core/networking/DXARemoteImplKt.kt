/*
 * Converts a Retrofit response into a Result: a success body becomes Expected, and otherwise the
 * result holds the status code and error text.
 */
@file:JvmName("DXARemoteImplKt")

package com.zalbetia.dxa.core.networking

import com.zalbetia.dxa.common.internal.logic.Result

import retrofit2.Response

internal fun <T> Response<T>.getResult(): Result<T> =
    (if (isSuccessful) {
        Result.Expected(body()!!)
    } else {
        Result.Unexpected(code = code(), message = errorBody()!!.string())
    })
