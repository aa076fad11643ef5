/*
 * Wraps any JSON element in a serializable JsonSerializable subtype; an absent element decodes to
 * null.
 */
package com.normerel.sdk.data.network.socket.entity

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class JsonResponse(
    val jsonElement: JsonElement? = null
) : JsonSerializable()
