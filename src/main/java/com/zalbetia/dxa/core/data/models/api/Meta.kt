/*
 * Response metadata parsed by Moshi: status and request id, both non-null.
 */
package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

data class Meta(@param:Json(name = "status") val status: String,
                @param:Json(name = "requestId") val requestId: String)
