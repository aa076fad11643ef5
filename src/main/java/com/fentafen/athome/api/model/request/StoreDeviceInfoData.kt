package com.fentafen.athome.api.model.request

import com.google.gson.annotations.SerializedName

/** Device information sent to the backend: the user, the device-info XML and the push token. */
data class StoreDeviceInfoData(
    @SerializedName("UserGuid") val userGuid: String?,
    @SerializedName("DeviceInfo") val deviceInfo: String,
    @SerializedName("PushToken") val pushToken: String
)
