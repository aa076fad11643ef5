/*
 * One extension entry holding return type, numeric status code with long and optional short text,
 * amount and refund type; its JSON keys match FederalStatus and StateStatus exactly.
 */
package com.fentafen.athome.api.model.response.efilestatus

import com.google.gson.annotations.SerializedName

class ExtensionStatus(
    @SerializedName("TaxReturnType") val taxReturnType: String,
    @SerializedName("TaxReturnStatusCode") val taxReturnStatusCode: Int,
    @SerializedName("TaxReturnStatusCodeContent") val taxReturnStatusCodeContent: String,
    @SerializedName("TaxReturnStatusCodeContentShort") val taxReturnStatusCodeContentShort: String?,
    @SerializedName("Amount") val amount: Int,
    @SerializedName("TaxRefundType") val taxRefundType: Int
)
