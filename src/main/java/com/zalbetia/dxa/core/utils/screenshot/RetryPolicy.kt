/*
 * Treats a status as retryable only for 500, 502, 503 and 504; any other code, including 2xx and
 * 4xx, returns false.
 */
package com.zalbetia.dxa.core.utils.screenshot

import java.net.HttpURLConnection

internal object RetryPolicy {
    fun shouldRetry(statusCode: Int): Boolean {
        return when (statusCode) {
            HttpURLConnection.HTTP_INTERNAL_ERROR -> true
            HttpURLConnection.HTTP_BAD_GATEWAY -> true
            HttpURLConnection.HTTP_UNAVAILABLE -> true
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT -> true
            else -> false
        }
    }

}
