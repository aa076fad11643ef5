/*
 * Models a reply as a success flag, an optional nested error and an untyped JSON payload, each
 * taking its default when absent from the decoded JSON.
 */
package com.normerel.sdk.data.network.socket.entity

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal class SubscribeResponse(
    val success: Boolean = false,
    val error: Error? = null,
    val data: JsonElement? = null
) {

    @Serializable
    internal data class Error(
        val code: Int = 0,
        val description: String = "",
        val type: String = ""
    )
}
