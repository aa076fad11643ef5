/*
 * Serializable RTC state of mode, video id and active speaker id, each defaulting to an empty
 * string when missing.
 */
package com.normerel.sdk.data.network.socket.entity.dto

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable

@Serializable
internal data class RtcStateDto(
    val rtcMode: String = "",
    val vidId: String = "",
    val activeSpeakerId: String = "",
) : JsonSerializable()
