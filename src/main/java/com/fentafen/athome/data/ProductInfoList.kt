/*
 * Gson data class mapping a brand name, a piVersion string and its Productname list from
 * same-named JSON keys.
 */
package com.fentafen.athome.data

import com.google.gson.annotations.SerializedName

data class ProductInfoList(
    @SerializedName("brandname")
    var brandname: String,
    @SerializedName("piVersion")
    var piVersion: String,
    @SerializedName("productnames")
    var productnames: List<Productname>
)
