/*
 * Holds a list of touch events plus the inherited o and t fields as one serializable session
 * record.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.TouchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization writes "tE" in place of the class name wherever it needs this subtype's
 * serial name.
 */
@Serializable
@SerialName("tE")
data class SessionDataTypeTouchEnd(
    val d: List<TouchEvent>,
    override val o: Long,
    override val t: String,
) : SessionDataTypeBase()
