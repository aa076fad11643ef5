/*
 * Serializable laser pointer message with an optional click flag, optional x/y coordinates nested
 * in Coords, and a sender string.
 */
package com.normerel.sdk.data.network.socket.entity.dto

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.Serializable

@Serializable
internal data class LaserPointerCommandDto(
    val click: Boolean? = null,
    val coords: Coords? = null,
    val from: String = "",
) : JsonSerializable() {
    @Serializable
    data class Coords(
        val x: Double = 0.0,
        val y: Double = 0.0,
    )
}
