/*
 * Wraps a FieldViewError payload as a SessionDataTypeBase entry, with the payload under key d
 * beside the inherited o and t values.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.FieldViewError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Renaming this tag stops data written with "field-view-error" from decoding into this class.
 */
@Serializable
@SerialName("field-view-error")
internal data class SessionDataTypeFieldViewError(
        @SerialName("d") val d: FieldViewError,
        @SerialName("o") override val o: Long,
        @SerialName("t") override val t: String): SessionDataTypeBase()
