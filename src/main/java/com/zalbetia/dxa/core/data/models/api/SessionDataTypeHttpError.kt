/*
 * Wraps an HttpError payload under key d with the o and t fields that SessionDataTypeBase
 * declares.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.HttpError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Polymorphic encoding tags this variant with "httperror".
 */
@Serializable
@SerialName("httperror")
data class SessionDataTypeHttpError(
    @SerialName("d") val d: HttpError,
    @SerialName("o") override val o: Long,
    @SerialName("t") override val t: String,
) : SessionDataTypeBase()
