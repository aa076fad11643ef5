/*
 * Gson data class pairing a product key with its content text.
 */
package com.fentafen.athome.data

import com.google.gson.annotations.SerializedName

data class Productname(
    @SerializedName("content")
    val content: String,
    @SerializedName("product")
    val product: String
)
