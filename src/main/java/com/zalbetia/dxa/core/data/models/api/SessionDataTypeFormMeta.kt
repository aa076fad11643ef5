/*
 * Carries a FormMeta payload under key d, alongside the o and t values that SessionDataTypeBase
 * declares.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.FormMeta
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "form-meta" serial name must stay unique among SessionDataTypeBase subclasses so polymorphic
 * decoding can pick this class.
 */
@Serializable
@SerialName("form-meta")
internal data class SessionDataTypeFormMeta(
        @SerialName("d") val d: FormMeta,
        @SerialName("o") override val o: Long,
        @SerialName("t") override val t: String): SessionDataTypeBase()
