/*
 * OkHttp interceptor that checks on every request whether logging is enabled. Only then does it
 * route the request through the HTTP logging interceptor; otherwise it passes the request straight
 * down the chain.
 */
package com.zalbetia.dxa.core.networking

import okhttp3.Interceptor
import okhttp3.Response

import com.zalbetia.dxa.core.log.LogService

import okhttp3.logging.HttpLoggingInterceptor

internal class DXALoggingInterceptor(
    private val logService: LogService,
    private val httpLoggingInterceptor: HttpLoggingInterceptor
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        if (logService.isEnabled()) {
            httpLoggingInterceptor.intercept(chain)
        } else {
            chain.proceed(chain.request())
        }
}
