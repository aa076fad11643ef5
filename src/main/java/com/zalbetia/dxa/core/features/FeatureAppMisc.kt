/*
 * Gathers app and device details into one serializable record whose short JSON keys come from
 * @SerialName. Every field except sV and o has a default that is read from the running process
 * when an instance is built: the app version, the OS release and API level, the launch count, the
 * tablet-or-phone class, the manufacturer and model, the connection type and the screen size.
 */
package com.zalbetia.dxa.core.features

import android.content.Context
import android.os.Build
import com.zalbetia.dxa.common.enums.DeviceType
import com.zalbetia.dxa.common.extensions.screenHeight
import com.zalbetia.dxa.common.extensions.screenWidth
import com.zalbetia.dxa.common.extensions.isTablet
import com.zalbetia.dxa.common.internal.logic.providers.AppVersionProvider
import com.zalbetia.dxa.common.internal.logic.providers.ApplicationProvider
import com.zalbetia.dxa.core.networking.NetworkStack
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeatureAppMisc(
    @SerialName("aV") val aV: String = AppVersionProvider.version,
    @SerialName("sV") val sV: String,
    @SerialName("o") val o: String,
    @SerialName("os") val os: String = "${Build.VERSION.RELEASE} (API level ${Build.VERSION.SDK_INT})",
    @SerialName("aL") val aL: Int = FeatureLifecycle.appLaunches,
    @SerialName("dF") val dF: String = "Android",
    @SerialName("dT") val dT: String = (if ((ApplicationProvider.application as Context).isTablet()) DeviceType.TABLET else DeviceType.PHONE).value,
    @SerialName("d") val d: String = "${Build.MANUFACTURER} ${Build.MODEL}",
    @SerialName("cT") val cT: String = NetworkStack.getConnectionType(ApplicationProvider.application as Context).value,
    @SerialName("ss") var ss: String = "${(ApplicationProvider.application as Context).screenWidth}x${(ApplicationProvider.application as Context).screenHeight}"
)
