/*
 * Immutable Gson-mapped result pairing an auth code with the hasEULAPrompt flag.
 */
package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

data class AuthorizationResponse(
    @SerializedName("AuthCode") val authCode: String,
    @SerializedName("hasEULAPrompt") val hasEULAPrompt: Boolean
)
