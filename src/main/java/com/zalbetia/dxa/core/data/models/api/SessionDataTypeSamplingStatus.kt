package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.SamplingStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Session items type - contains the information whether the user is sampled or not. */
@Serializable
@SerialName("samplingStatus")
internal data class SessionDataTypeSamplingStatus(
    @SerialName("d")
    val d: SamplingStatus,
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String,
) : SessionDataTypeBase()
