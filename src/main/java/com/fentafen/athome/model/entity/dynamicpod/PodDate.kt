/*
 * Gson-mapped start and end strings of a pod date, both nullable.
 */
package com.fentafen.athome.model.entity.dynamicpod

import com.google.gson.annotations.SerializedName

class PodDate(
    @SerializedName("start") var start: String? = null,
    @SerializedName("end") var end: String? = null
)
