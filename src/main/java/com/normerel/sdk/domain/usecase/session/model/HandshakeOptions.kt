/*
 * Serializable handshake options whose two flags both default to true when not given.
 */
package com.normerel.sdk.domain.usecase.session.model

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable

@Serializable
data class HandshakeOptions(
    val overrideDupe: Boolean = true,
    val reconnect: Boolean = true,
) : JsonSerializable()
