/*
 * Serializable shape of a socket command reply, reduced to a CommandResponse.
 */
package com.normerel.sdk.data.network.socket.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class CommandResponseSurrogate(
    var success: Boolean = false,
    @SerialName("result") val result: Boolean? = null,
    @SerialName("error") val error: JsonObject? = null,
) {
    /**
     * Only success is carried over; result and error are dropped.
     */
    fun toCommandResponse() = CommandResponse(success)
}
