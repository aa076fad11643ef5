/*
 * Serializable message addressed between two parties, carrying an untyped JSON body.
 */
package com.normerel.sdk.data.network.socket.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Absent fields decode to empty strings and a null payload.
 */
@Serializable
internal data class DirectMessage(
    val to: String = "",
    val from: String = "",
    val type: String = "",
    @SerialName(value = "data") val payload: JsonElement? = null
)
