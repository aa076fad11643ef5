package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** The mobile app configuration served by the tax backend. */
data class GetMobileConfigResponse(
    @SerializedName("MobileAndroidHybridMinVersion") val mobileAndroidHybridMinVersion: String?,
    @SerializedName("TaxYear") val taxYear: String?,
    @SerializedName("ExtensionEnabled") val extensionEnabled: String?,
    @SerializedName("AmendmentEnabled") val amendmentEnabled: String?,
    @SerializedName("iPadOffSeasonFlag") val iPadOffSeasonFlag: String?,
    @SerializedName("IsOAUpgradeSupported") val isOAUpgradeSupported: String?,
    @SerializedName("AWLastDay") val awLastDay: String?,
    @SerializedName("IsPingEnabled") val isPingEnabled: String?
)
