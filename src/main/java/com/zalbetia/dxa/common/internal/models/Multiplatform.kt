/*
 * Describes the host platform, defaulting to Android with an empty language.
 */
package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.PlatformType

data class Multiplatform(
    val type: PlatformType = PlatformType.ANDROID,
    val version: String = "2.2.2",
    val language: String = ""
)
