/*
 * One state entry with return type, status code, long and optional short status text, amount and
 * refund type; Amount and TaxRefundType are both Ints.
 */
package com.fentafen.athome.api.model.response.efilestatus

import com.google.gson.annotations.SerializedName

class StateStatus(
    @SerializedName("TaxReturnType") val taxReturnType: String,
    @SerializedName("TaxReturnStatusCode") val taxReturnStatusCode: Int,
    @SerializedName("TaxReturnStatusCodeContent") val taxReturnStatusCodeContent: String,
    @SerializedName("TaxReturnStatusCodeContentShort") val taxReturnStatusCodeContentShort: String?,
    @SerializedName("Amount") val amount: Int,
    @SerializedName("TaxRefundType") val taxRefundType: Int
)
