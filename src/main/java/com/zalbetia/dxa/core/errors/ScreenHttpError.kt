/*
 * Holds the HTTP status code and endpoint URL recorded for a screen, both as text.
 */
package com.zalbetia.dxa.core.errors

data class ScreenHttpError(
    val statusCode: String,
    val endpointUrl: String
)
