/*
 * Holds one serializable record under CollectionType. SerialName sets short keys, and st, et and
 * view are transient, so only the other eight properties are encoded or decoded.
 */
package com.zalbetia.dxa.core.data.models

import android.view.View
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Backticks let the Kotlin keyword in serve as a property name, while its serialized key stays
 * plain in.
 */
@Serializable
data class FieldView(
    @SerialName("co") var co: Int = 0,
    @SerialName("fh") var fh: String? = null,
    @SerialName("offset") val offset: Int = 0,
    @SerialName("in") var `in`: Int = 0,
    @SerialName("s") var s: String? = null,
    @SerialName("ti") var ti: Long = 0,
    @SerialName("de") var de: Long = 0,
    @SerialName("ch") val ch: Int = 0,
    @Transient var st: Long = 0L,
    @Transient var et: Long = 0L,
    @Transient var view: View? = null
) : CollectionType()
