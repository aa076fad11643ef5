/*
 * Error variant of IdFromPinResponse; JSON key "refcode" fills refCode, and both fields are
 * optional when decoding.
 */
package com.normerel.sdk.domain.usecase.session.model

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class IdFromPinError(@SerialName("refcode")val refCode: Int = 0, val message: String? = null): IdFromPinResponse()
