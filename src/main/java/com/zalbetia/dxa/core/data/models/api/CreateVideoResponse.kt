/*
 * Moshi-parsed create-video reply; key success fills sucess, and data is untyped and nullable.
 */
package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

data class CreateVideoResponse(
    @param:Json(name = "success") val sucess : Boolean,
    @param:Json(name = "message") val message : String,
    @param:Json(name = "data") val data : Any?
)
