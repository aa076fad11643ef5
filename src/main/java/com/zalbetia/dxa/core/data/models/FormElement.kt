/*
 * Serializable data model of three nullable strings, each read from its same-named key and null
 * when missing.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FormElement(
    @SerialName("t")
    var t: String? = null,

    @SerialName("ti")
    var ti: String? = null,

    @SerialName("s")
    var s: String? = null

) : CollectionType()
