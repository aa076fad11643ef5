/*
 * One federal entry with the same JSON keys as StateStatus and ExtensionStatus, so one payload
 * shape maps into each; only the short status text is nullable in Kotlin.
 */
package com.fentafen.athome.api.model.response.efilestatus

import com.google.gson.annotations.SerializedName

class FederalStatus(
    @SerializedName("TaxReturnType") val taxReturnType: String,
    @SerializedName("TaxReturnStatusCode") val taxReturnStatusCode: Int,
    @SerializedName("TaxReturnStatusCodeContent") val taxReturnStatusCodeContent: String,
    @SerializedName("TaxReturnStatusCodeContentShort") val taxReturnStatusCodeContentShort: String?,
    @SerializedName("Amount") val amount: Int,
    @SerializedName("TaxRefundType") val taxRefundType: Int
)
