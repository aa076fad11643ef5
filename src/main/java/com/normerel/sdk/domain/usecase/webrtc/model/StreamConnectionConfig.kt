/*
 * Pairs a required TURN URL with mutable media flags that start as false unless set.
 */
package com.normerel.sdk.domain.usecase.webrtc.model

internal data class StreamConnectionConfig(
    val turnUrl: String,
    var videoEnabled: Boolean = false,
    var audioEnabled: Boolean = false,
    var outputEnabled: Boolean = false,
    var isFrontCam: Boolean = false,
    var appShare: Boolean = false
)
