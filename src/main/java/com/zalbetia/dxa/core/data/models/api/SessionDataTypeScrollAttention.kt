package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.Attention
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Session items type - contains the attention of the user. */
@Serializable
@SerialName("scroll")
internal data class SessionDataTypeScrollAttention(
    @SerialName("d")
    val d: List<Attention>,
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String,
) : SessionDataTypeBase()
