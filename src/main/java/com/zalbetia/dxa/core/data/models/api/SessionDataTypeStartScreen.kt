package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.StartScreen
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**  Session items type - contains the screen that was shown to the user in a given moment. */
@Serializable
@SerialName("sE")
internal data class SessionDataTypeStartScreen(
    @SerialName("d")
    val d: StartScreen,
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String = "screen",
) : SessionDataTypeBase()
