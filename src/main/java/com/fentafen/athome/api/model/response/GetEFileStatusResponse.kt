/*
 * Gson-filled reply with return type and status code; statusCode keeps -1 if StatusCode is absent,
 * null if JSON null.
 */
package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

class GetEFileStatusResponse {

    @SerializedName("ReturnType")
    var returnType: String? = null

    @SerializedName("StatusCode")
    var statusCode: Int? = -1

}
