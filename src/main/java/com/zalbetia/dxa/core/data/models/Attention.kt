/*
 * Serializable record of a float, an int and a long; only fT can change after construction.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Attention(
    val oY: Float,
    val sH: Int,
    var fT: Long
) : CollectionType()
