/*
 * Models one session participant's identity as decoded from JSON, with `@SerialName` mapping the
 * snake_case keys and defaults on every field so that absent keys decode to empty strings, zeros
 * or `false`. The nested types group credential, user, server, client-app and connection details.
 * `toIdentity` turns the numeric role into an `Identity`, and `roleToNumber` maps a role back to
 * its number.
 */
package com.normerel.sdk.domain.usecase.session.model

import com.normerel.sdk.Identity
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IdentityInfo(
    @SerialName("device_id")
    internal val deviceId: String = "",
    val role: Int = 0,
    val credential: Credential = Credential(),
    @SerialName("device_key")
    val deviceKey: String = "",
    val entityId: String = "",
    @SerialName("connection_info")
    val connectionInfo: ConnectionInfo = ConnectionInfo(),
    val authenticated: Boolean = false,
    val user: User = User(),
    val server: Server = Server(),
    @SerialName("client_app")
    val clientApp: ClientApp = ClientApp(),
    val type: String = "",
    val isSelf: Boolean = false
) : JsonSerializable() {

    /**
     * Taken from `connectionInfo` rather than `user.id` or `entityId`, so it is empty whenever
     * connection info was absent.
     */
    val id: String get() = connectionInfo.id

    @Serializable
    data class Credential(
        @SerialName("reconnect_token")
        val reconnectToken: String = "",
        @SerialName("auth_token")
        val authToken: String = ""
    )

    @Serializable
    data class User(
        val id: String = "",
        val externalId: String = "",
        val name: String = "",
        val company: String = ""
    )

    @Serializable
    data class Server(
        val id: Int = 0,
        val type: String = "",
        @SerialName("instance_id")
        val instanceId: String = "",
        val provider: String = ""
    )

    @Serializable
    data class ClientApp(
        val name: String = "",
        val type: String = "",
        val version: String = "",
        @SerialName("useragent")
        val userAgent: String = "",
        val model: String = "",
        val os: String = ""
    )

    @Serializable
    data class ConnectionInfo(
        val ip: String = "",
        val protocol: String = "",
        val secure: Boolean = false,
        val connectedAt: Long = 0,
        val id: String = ""
    )

    /**
     * 1000 maps to HOST, and every other value maps to GUEST, including the default 0. For
     * example, a decoded role of 0 gives GUEST.
     */
    fun toIdentity(): Identity = Identity(
        when (role) {
            1000 -> Identity.Role.HOST
            100 -> Identity.Role.GUEST
            else -> Identity.Role.GUEST
        },
        user.name,
        user.company,
        connectionInfo.connectedAt
    )

    companion object {
        // Inverse of `toIdentity` for the two known codes. HOST goes to 1000 and back to HOST,
        // while an unknown code such as 5 becomes GUEST and then 100.
        fun roleToNumber(role: Identity.Role): Int = when (role) {
            Identity.Role.HOST -> 1000
            Identity.Role.GUEST -> 100
        }
    }
}
