/*
 * Request body in which only roomId is serialized; socketUrl is Transient, so it is kept in memory
 * only.
 */
package com.normerel.sdk.domain.usecase.session.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class SessionRequest(
    @Transient val socketUrl: String = "",
    val roomId: String
)
