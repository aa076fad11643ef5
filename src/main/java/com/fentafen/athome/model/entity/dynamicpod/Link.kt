/*
 * Gson-mapped pair of external and internal link strings, both nullable.
 */
package com.fentafen.athome.model.entity.dynamicpod

import com.google.gson.annotations.SerializedName

class Link(
    @SerializedName("external") var external: String? = null,
    @SerializedName("internal") var internal: String? = null
)
