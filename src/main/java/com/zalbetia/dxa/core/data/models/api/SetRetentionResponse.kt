/*
 * Reply to a set-retention request, with each field read by Moshi from the JSON key named beside
 * it.
 */
package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

    data class SetRetentionResponse(
        @Json(name = "data")
        val data: String,
        @Json(name = "meta")
        val meta: Meta,
        @Json(name = "success")
        val success: Boolean,
        @Json(name = "message")
        val message: String

    )
