/*
 * Serializable CollectionType record with required conid; conc and conv are omitted from encoded
 * output whenever they equal their defaults, "" and 0.0.
 */
package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class Goal(
    var conid:String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var conc: String? = "",
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    var conv: Double? = 0.0,

): CollectionType()
