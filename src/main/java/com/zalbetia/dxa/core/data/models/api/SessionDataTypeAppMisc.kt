/*
 * Session data record pairing a FeatureAppMisc with the base's o and t.
 */
package com.zalbetia.dxa.core.data.models.api

import com.zalbetia.dxa.core.features.FeatureAppMisc
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("aM")
data class SessionDataTypeAppMisc (
    @SerialName("d")
    val d: FeatureAppMisc,

    @SerialName("o")
    override val o: Long,

    @SerialName("t")
    override val t: String): SessionDataTypeBase()
