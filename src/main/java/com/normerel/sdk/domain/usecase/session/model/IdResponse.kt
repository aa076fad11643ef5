/*
 * Success variant of IdFromPinResponse; a JSON object without id decodes with an empty id.
 */
package com.normerel.sdk.domain.usecase.session.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class IdResponse(
    val id: String = ""
): IdFromPinResponse()
