/*
 * Shaped like the httperror variant, except that d holds an InternalHttpError.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.InternalHttpError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Polymorphic encoding tags this variant "internal-httperror", which keeps it apart from plain
 * "httperror" records.
 */
@Serializable
@SerialName("internal-httperror")
data class SessionDataTypeInternalHttpError(
    @SerialName("d") val d: InternalHttpError,
    @SerialName("o") override val o: Long,
    @SerialName("t") override val t: String,
) : SessionDataTypeBase()
