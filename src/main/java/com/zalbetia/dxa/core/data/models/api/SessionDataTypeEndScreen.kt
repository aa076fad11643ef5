/*
 * Session data entry tagged "aE"; its d field may be absent when decoding and then becomes an
 * empty string.
 */
package com.zalbetia.dxa.core.data.models.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("aE")
data class SessionDataTypeEndScreen(
    @SerialName("d")
    val d: String = "",
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String
) : SessionDataTypeBase()
