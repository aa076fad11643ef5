/*
 * Session data record with a plain String d plus the base's o and t.
 */
package com.zalbetia.dxa.core.data.models.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("cT")
data class SessionDataTypeConnection (
    @SerialName("d")
    val d: String,

    @SerialName("o")
    override val o: Long,

    @SerialName("t")
    override val t: String): SessionDataTypeBase()
