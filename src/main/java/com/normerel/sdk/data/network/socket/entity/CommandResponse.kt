package com.normerel.sdk.data.network.socket.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Universal command response. May include either error or result fields.
 *
 * @property success true if process success.
 * @property result in case of success
 * @property error in case of failed
 */
@Serializable
data class CommandResponse(
    var success: Boolean = false,
    val result: JsonObject? = null,
    val error: JsonObject? = null
)
