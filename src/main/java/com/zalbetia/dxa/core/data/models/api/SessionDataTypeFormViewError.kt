/*
 * Wraps a FormViewError payload in a serializable session data entry, tagged "form-view-error"
 * when serialized through SessionDataTypeBase.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.FormViewError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("form-view-error")
data class SessionDataTypeFormViewError(
    val d: FormViewError,
    override val o: Long,
    override val t: String,
): SessionDataTypeBase()
