package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys match the property names sN, sI and sT exactly.
 */
@Serializable
internal data class StartScreen(
    @SerialName("sN")
    val sN: String,  // name of the screen.
    @SerialName("sI")
    val sI: Int, // screen current index.
    @SerialName("sT")
    val sT: Long, // time.
)
