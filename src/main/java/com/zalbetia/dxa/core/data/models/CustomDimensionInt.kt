/*
 * Pairs a dimension name with an Int value as a serializable CustomDimension subtype.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomDimensionInt(
    override val name: String,
    val value: Int
) : CustomDimension()
