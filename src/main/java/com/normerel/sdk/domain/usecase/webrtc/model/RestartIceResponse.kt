/*
 * Describes a restart-ICE reply as serializable data holding ICE parameters and a list of ICE
 * servers; every constructor field has a default, so JSON missing those keys still decodes.
 */
package com.normerel.sdk.domain.usecase.webrtc.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class RestartIceResponse(
    val iceParameters: IceParameters = IceParameters(),
    val iceServers: List<IceServer> = emptyList()
) {
    /**
     * Declared in the body, so data-class equals, hashCode and copy ignore it.
     */
    var result: JsonElement? = null

    @Serializable
    data class IceParameters(
        val iceLite: Boolean = false,
        val password: String = "",
        val usernameFragment: String = ""
    )

    @Serializable
    data class IceServer(
        val urls: String = "",
        val username: String = "",
        val credential: String = ""
    )
}
