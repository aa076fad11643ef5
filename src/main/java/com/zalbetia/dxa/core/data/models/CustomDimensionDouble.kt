/*
 * Pairs a dimension name with a Double value as a serializable CustomDimension subtype.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomDimensionDouble(
    override val name: String,
    val value: Double
) : CustomDimension()
