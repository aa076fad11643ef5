/*
 * Pairs a dimension name with a String value as a serializable CustomDimension subtype.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomDimensionString(
    override val name: String,
    val value: String
) : CustomDimension()
