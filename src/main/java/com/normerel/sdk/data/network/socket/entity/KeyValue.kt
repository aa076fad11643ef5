/*
 * Pairs one string key with an arbitrary JSON value; both fields have defaults, so an absent key
 * or value decodes as an empty string or an empty object.
 */
package com.normerel.sdk.data.network.socket.entity

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class KeyValue(
    val key: String = "",
    val value: JsonElement = JsonObject(emptyMap())
) : JsonSerializable()
