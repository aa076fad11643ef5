package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** Result of an OCR upload: whether smart import worked and the updated tax data, if any. */
data class PerformOCRResponse(
    @SerializedName("SmartImportSuccess") val smartImportSuccess: Boolean,
    @SerializedName("UpdatedTaxDataXml") val updatedTaxDataXml: String?
)
