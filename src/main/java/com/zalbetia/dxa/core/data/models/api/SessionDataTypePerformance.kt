/*
 * Carries a Performance payload in d alongside the o and t values that SessionDataTypeBase
 * requires.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.Performance
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The discriminator for polymorphic encoding is "performance".
 */
@Serializable
@SerialName("performance")
data class SessionDataTypePerformance(
    @SerialName("d") val d: Performance,
    @SerialName("o") override val o: Long,
    @SerialName("t") override val t: String,
) : SessionDataTypeBase()
