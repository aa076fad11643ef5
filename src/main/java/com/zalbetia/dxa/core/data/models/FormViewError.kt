/*
 * Serializable CollectionType record of a nullable string and two mutable integers defaulting to
 * zero.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class FormViewError(
    var h: String? = null,
    var offset: Int = 0,
    var er: Int = 0,
): CollectionType()
