/*
 * Models a permission record sent over the socket as JSON, mapping its snake_case keys to Kotlin
 * names through SerialName. Every field is nullable and defaults to null, so a message that leaves
 * out a key still decodes.
 */
package com.normerel.sdk.data.network.socket.entity.dto

import androidx.annotation.Keep
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing this class, which the serializer uses at runtime.
 */
@Keep
@Serializable
data class PermissionDto(
    val status: Status? = null,
    @SerialName("requestor_cid")
    val requestorCid: String? = null,
    @SerialName("grantor_cid")
    val grantorCid: String? = null,
    val privilege: String? = null,
    @SerialName("unique_requestor")
    val uniqueRequestor: Boolean? = null,
    @SerialName("unique_grantor")
    val uniqueGrantor: Boolean? = null,
    @SerialName("ondupe")
    val onDupe: OnDupe? = null,
    val global: Boolean? = null,
    @SerialName("request_id")
    val requestId: String? = null,
    @SerialName("time_created")
    val timeCreated: Long? = null,
    @SerialName("device_grant_id")
    val deviceGrantId: String? = null
) : JsonSerializable() {

    /**
     * Each status is written to JSON as its lowercase name, for example GRANTED as "granted".
     */
    @Serializable
    enum class Status {
        @SerialName("requested")
        REQUESTED,

        @SerialName("offered")
        OFFERED,

        @SerialName("granted")
        GRANTED
    }

    /**
     * Decoded from the "ondupe" key as "revoke" or "reject".
     */
    @Serializable
    enum class OnDupe {
        @SerialName("revoke")
        REVOKE,

        @SerialName("reject")
        REJECT
    }

    @Serializable
    data class CommandPayload(
        val privilege: String,

        @SerialName("client_id")
        val clientId: String
    ) : JsonSerializable()

    /**
     * Carries only the privilege, with no client id, unlike CommandPayload.
     */
    @Serializable
    data class RevokeCommandPayload(
        val privilege: String,
    ) : JsonSerializable()
}
