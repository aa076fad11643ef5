package com.normerel.sdk.domain.usecase.webrtc.model

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Reply to the mediasoup "peer" command: the server side of the send (inbound) and receive
 * (outbound) transports and the router's RTP capabilities. The parameter objects are kept as raw
 * JSON, since they are handed on to mediasoup as text.
 */
@Serializable
internal data class TransportOptions(
    val inbound: Inbound,
    val outbound: Outbound,
    val routerRtpCapabilities: RouterRtpCapabilities
) {
    /**
     * Transport on which this device sends its media.
     */
    @Serializable
    data class Inbound(
        val id: String,
        val iceParameters: JsonElement? = null,
        val iceCandidates: JsonElement? = null,
        val dtlsParameters: JsonElement? = null,
        val sctpParameters: JsonElement? = null,
        val appData: JsonElement? = null,
        val iceServers: JsonElement? = null
    ) : JsonSerializable()

    /**
     * Transport on which this device receives the other participants' media.
     */
    @Serializable
    data class Outbound(
        val id: String,
        val iceParameters: JsonElement? = null,
        val iceCandidates: JsonElement? = null,
        val dtlsParameters: JsonElement? = null,
        val sctpParameters: JsonElement? = null,
        val appData: JsonElement? = null,
        val iceServers: JsonElement? = null
    ) : JsonSerializable()

    @Serializable
    data class RouterRtpCapabilities(
        val codecs: JsonElement? = null,
        val headerExtensions: JsonElement? = null
    ) : JsonSerializable()
}
