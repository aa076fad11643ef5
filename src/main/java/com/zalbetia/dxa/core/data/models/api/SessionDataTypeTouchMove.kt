/*
 * Wraps a batch of touch events with the base type's o and t values for serialization.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.TouchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name "tM" is what separates this record from its two sibling touch types with
 * identical fields.
 */
@Serializable
@SerialName("tM")
data class SessionDataTypeTouchMove(
    val d: List<TouchEvent>,
    override val o: Long,
    override val t: String,
) : SessionDataTypeBase()
