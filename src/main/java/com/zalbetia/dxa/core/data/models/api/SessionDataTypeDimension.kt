/*
 * Wraps a CustomDimension as a serializable session data entry, using the short keys d, o and t.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.CustomDimension
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "dimension" identifies this subtype during polymorphic serialization.
 */
@Serializable
@SerialName("dimension")
data class SessionDataTypeDimension(
    @SerialName("d")
    val d: CustomDimension,
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String
) : SessionDataTypeBase()
