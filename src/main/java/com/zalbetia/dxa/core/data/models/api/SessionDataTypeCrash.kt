/*
 * Wraps a Crash payload as a serializable session data entry, encoded under the short keys d, o
 * and t.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.data.models.Crash
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("crash")
data class SessionDataTypeCrash(
    @SerialName("d")
    val d: Crash,
    @SerialName("o")
    override val o: Long,
    @SerialName("t")
    override val t: String
) : SessionDataTypeBase()
