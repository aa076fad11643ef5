/*
 * Wraps a FormView payload in a serializable session data entry whose type tag is "form-view" when
 * serialized through SessionDataTypeBase.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.FormView
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("form-view")
data class SessionDataTypeFormView(
    val d: FormView,
    override val o: Long,
    override val t: String,
): SessionDataTypeBase()
