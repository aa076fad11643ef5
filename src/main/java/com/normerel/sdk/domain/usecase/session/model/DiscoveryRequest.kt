/*
 * Internal serializable request carrying a code, with serverTag serialized under the name
 * server_tag.
 */
package com.normerel.sdk.domain.usecase.session.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DiscoveryRequest(
    val code: String,
    @SerialName("server_tag")
    val serverTag: String,
)
