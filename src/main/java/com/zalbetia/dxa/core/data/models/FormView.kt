/*
 * Serializable CollectionType record holding a nullable string and three integers defaulting to
 * zero.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

@Serializable
data class FormView(
    var h: String? = null,
    val offset: Int = 0,
    var su: Int = 0,
    var igEr: Int = 0,
): CollectionType()
