/*
 * Serializable payload that holds a single consumer string and extends JsonSerializable.
 */
package com.normerel.sdk.domain.entity.mediasoup

import com.normerel.sdk.domain.entity.JsonSerializable

import kotlinx.serialization.Serializable

@Serializable
data class ConsumerClose(
    val consumer: String
) : JsonSerializable()
