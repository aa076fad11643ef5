/*
 * Wraps a Goal payload in a serializable session data entry, tagged "goal" when serialized through
 * SessionDataTypeBase.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.Goal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("goal")
data class SessionDataTypeGoal(
    val d: Goal,
    override val o: Long,
    override val t: String,
): SessionDataTypeBase()
