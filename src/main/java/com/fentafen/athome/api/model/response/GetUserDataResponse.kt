package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** The user's stored data, as name/value pairs (the body is wrapped as {"result": …}). */
class GetUserDataResponse {
    @SerializedName("result")
    val userData: Map<String, String> = emptyMap()
}
