/*
 * Session reply model holding an id, a live endpoint nested under servers, and a nullable turn.
 * Defaults let absent keys decode as empty strings.
 */
package com.normerel.sdk.domain.usecase.session.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionResponse(
    val id: String = "",
    val servers: Servers = Servers(),
    val turn: String? = ""
) {
    @Serializable
    data class Servers(
        val live: Live = Live()
    ) {
        @Serializable
        data class Live(
            val endpoint: String = ""
        )
    }
}
