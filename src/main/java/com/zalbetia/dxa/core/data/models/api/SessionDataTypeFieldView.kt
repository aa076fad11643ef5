/*
 * Wraps a FieldView payload as one SessionDataTypeBase entry for kotlinx.serialization, with each
 * property stored under a one-letter key.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.FieldView
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * In polymorphic encoding, "field-view" is the type tag that selects this class when decoding.
 */
@Serializable
@SerialName("field-view")
internal data class SessionDataTypeFieldView(
        @SerialName("d") val d: FieldView,
        @SerialName("o") override val o: Long,
        @SerialName("t") override val t: String): SessionDataTypeBase()
