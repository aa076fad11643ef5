/*
 * Kotlinx-serializable reply holding a success flag, identity info, optional shared JSON data and
 * an optional nested error, with @Keep on both classes.
 */
package com.normerel.sdk.data.network.socket.entity

import androidx.annotation.Keep
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every field has a default, so keys absent from the JSON decode to those defaults.
 */
@Keep
@Serializable
data class ChildConnectResponse(
    val success: Boolean = false,
    @SerialName("identity")
    val identityInfo: IdentityInfo = IdentityInfo(),
    val sharedData: JsonObject? = null,
    val error: Error? = null
) {
    /**
     * Error details, read from the error field.
     */
    @Keep
    @Serializable
    data class Error(
        val code: Int = 0,
        val description: String = "",
        val type: String = ""
    )
}
