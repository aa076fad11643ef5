/*
 * Holds a serializable record that shares the fh, offset and s keys with FieldView and adds erStr
 * and er. Its st, et and view properties stay out of encoded output.
 */
package com.zalbetia.dxa.core.data.models

import android.view.View
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * erStr defaults to an empty string rather than null, so it is non-null when its key is absent.
 */
@Serializable
data class FieldViewError(
    @SerialName("erStr") var erStr: String = "",
    @SerialName("fh") var fh: String? = null,
    @SerialName("offset") var offset: Int = 0,
    @SerialName("s") var s: String? = null,
    @SerialName("er") var er: Int = 0,
    @Transient var st: Long = 0L,
    @Transient var et: Long = 0L,
    @Transient var view: View? = null
) : CollectionType()
