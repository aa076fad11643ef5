/*
 * Challenge variant of IdFromPinResponse; JSON key "challengeDisplay" fills challenge, and absent
 * fields decode as empty strings.
 */
package com.normerel.sdk.domain.usecase.session.model

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class PinChallenge(
    val uuid: String = "",
    @SerialName("challengeDisplay")
    val challenge: String = ""
) : IdFromPinResponse()
