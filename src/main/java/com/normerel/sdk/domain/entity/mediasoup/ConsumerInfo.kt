/*
 * Holds the details needed to consume one remote media stream, decoded from and encoded to JSON
 * with kotlinx.serialization. The outer record carries the producer's cid, the ICE setup and two
 * nested parameter groups. Every property has a default, so a JSON object with missing keys still
 * decodes. The RTP parameters and ICE servers stay as raw JsonElement trees, so their inner shape
 * is not checked when decoding.
 */
package com.normerel.sdk.domain.entity.mediasoup

import androidx.annotation.Keep
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ConsumerInfo(
    val producerCid: String = "",
    val profile: String? = null,
    val consumerParams: ConsumerParams = ConsumerParams(),
    val producerParams: ProducerParams? = null,
    val iceServers: JsonElement? = null,
    val iceTransportPolicy: String = "",
): JsonSerializable() {

    /**
     * All fields are nullable and default to null, so an absent key and an explicit JSON null
     * decode to the same value.
     */
    @Serializable
    @Keep
    data class ConsumerParams(
        val id: String? = null,
        val kind: String? = null,
        val track: String? = null,
        val producerId: String? = null,
        val rtpParameters: JsonElement? = null,
        val type: String? = null,
        val producerPaused: Boolean? = null,
    ): JsonSerializable()

    @Serializable
    @Keep
    data class ProducerParams(
        val trackId: String? = null,
        @SerialName("multistream")
        val multiStream: Boolean? = null,
        val width: Int? = null,
        val height: Int? = null,
        val profile: String? = null,
        val sourceType: String? = null,
        val priority: Int? = null,
        val producerKey: String? = null,
        val autofocus: Boolean? = null,
        val cid: String? = null,
        val transportId: String?  = null,
        val userName: String? = null,
        val id: String? = null,
    ): JsonSerializable()

}
