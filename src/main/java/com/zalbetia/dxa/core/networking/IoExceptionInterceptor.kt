package com.zalbetia.dxa.core.networking

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

internal class IoExceptionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Makes sure that every exception thrown at this point of the chain is an IOException.
        try {
            return chain.proceed(chain.request())
        } catch (t: Throwable) {
            // The original throwable is kept as the cause, so a wrapped error still shows its
            // source.
            throw (t as? IOException ?: IOException(t))
        }
    }
}
