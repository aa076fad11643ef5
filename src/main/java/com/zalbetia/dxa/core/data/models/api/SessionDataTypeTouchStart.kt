/*
 * Serializes a list of touch events together with the overridden o and t properties as a session
 * record.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.TouchEvent
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Since all three touch records share one shape, only "tB" tells this one apart when serialized.
 */
@Serializable
@SerialName("tB")
data class SessionDataTypeTouchStart(
    val d: List<TouchEvent>,
    override val o: Long,
    override val t: String,
) : SessionDataTypeBase()
