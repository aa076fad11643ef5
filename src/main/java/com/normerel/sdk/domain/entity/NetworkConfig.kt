/*
 * Keeps Wi-Fi and cellular state in separate serialized fields, so both can be CONNECTED at once.
 */
package com.normerel.sdk.domain.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class NetworkConfig(
    @SerialName("wifiState") val wifiState: State,
    @SerialName("cellularState") val cellularState: State
) {

    enum class State {
        CONNECTED,
        DISCONNECTED;
    }
}
