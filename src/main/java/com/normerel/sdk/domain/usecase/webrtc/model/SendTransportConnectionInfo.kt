/*
 * Bundles a transport ID, a type and DTLS parameters kept as raw JSON for serialization.
 */
package com.normerel.sdk.domain.usecase.webrtc.model

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only dtlsParameters has no default, so callers must pass it, even if it is null.
 */
@Serializable
internal data class SendTransportConnectionInfo(
    val transportId: String = "",
    val dtlsParameters: JsonElement?,
    val type: String = "",
) : JsonSerializable()
