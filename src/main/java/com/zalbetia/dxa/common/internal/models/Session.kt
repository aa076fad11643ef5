package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.enums.PlatformType

/**
 * Session represents the DXA session.
 *
 * @property accountId The account's id.
 * @property propertyId The property's id.
 * @property localSessionId The session's id, unique per DXA session.
 * @property platform is the [Multiplatform] in which the DXA instance is running on, if any.
 * @property connectivityType type of connection.
 * @property manualTrackingEnabled if manual tracking is enabled or not.
 */
internal data class Session(
    val accountId: Long =0,
    val propertyId: Long =0,
    val localSessionId: String = "",
    val platform : Multiplatform = Multiplatform(),
    val connectivityType : ConnectivityType = ConnectivityType.MOBILE,
    val manualTrackingEnabled: Boolean = false,
    val ipHandling:Int= 0
)
{
    /**
     * Returns SDK version with all of its underlying SDK versions
     */
    fun getSdkVersion(): String
    {
        // This `when` is used as a value, so it must cover every PlatformType; adding a new type
        // fails compilation until it is handled here.
        return when (platform.type){
            // A fixed suffix is appended, e.g. version "1.4.0" gives "1.4.0 (2.2.2)".
            PlatformType.FLUTTER -> platform.version + " (2.2.2)"
            PlatformType.ANDROID, PlatformType.NONE -> platform.version
        }
    }
}
