/*
 * Sealed serializable base for named dimensions, serialized polymorphically over its subclasses.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
sealed class CustomDimension : CollectionType() {
    abstract val name: String
}
