/*
 * Serializable receive transport description whose id and type default to empty strings, while the
 * DTLS parameters and RTP capabilities are kept as raw, nullable JSON.
 */
package com.normerel.sdk.domain.usecase.webrtc.model

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable internal data class ReceiveTransportConnectionInfo(
    val transportId: String = "",
    val dtlsParameters: JsonElement?,
    val rtpCapabilities: JsonElement?,
    val type: String = ""
) : JsonSerializable()
