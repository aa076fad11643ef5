/*
 * Serializable peer connection settings: the ICE server list is kept as raw JSON, and both
 * transport policy strings default to empty when absent.
 */
package com.normerel.sdk.domain.usecase.webrtc.model

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable internal data class PeerConfig(
    val iceServers: JsonElement? = null,
    val iceTransportPolicy: String = "",
    @SerialName("client_iceTransportPolicy")
    val clientIceTransportPolicy: String = ""
) : JsonSerializable() {
    /**
     * Declared in the body, so equals, copy and toString leave it out.
     */
    var result: JsonElement? = null
}
