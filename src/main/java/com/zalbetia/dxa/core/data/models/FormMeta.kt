/*
 * Serializable data model of nullable strings, integers and a nullable FormElement list, where
 * absent keys take the declared defaults.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FormMeta(
    @SerialName("h")
    var h: String? = null,

    @SerialName("cs")
    val cs: Int = 0,

    @SerialName("ht")
    var ht: Int = 1,

    @SerialName("i")
    val i: Int = 0,

    @SerialName("n")
    var n: String? = null,

    @SerialName("s")
    var s: String? = null,

    @SerialName("e")
    var e: List<FormElement>? = null

) : CollectionType()
