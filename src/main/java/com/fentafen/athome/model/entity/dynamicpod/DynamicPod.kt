/*
 * Gson-mapped compound pod holding a type, an id, content items, a date window, credential states,
 * product names and a closable flag. Every field is nullable, so a key missing from the JSON
 * yields null.
 */
package com.fentafen.athome.model.entity.dynamicpod

import com.google.gson.annotations.SerializedName

data class DynamicPod(
    @SerializedName("compoundPodType") val compoundPodType: String?,
    @SerializedName("compoundId") val compoundId: String?,
    @SerializedName("podContent") var podContent: List<PodContent>?,
    @SerializedName("date") val date: PodDate?,
    @SerializedName("credentialState") val credentialState: ArrayList<String>?,
    @SerializedName("products") val products: List<String>?,
    @SerializedName("closable") val closable: Boolean?

)
