/*
 * One content item of a pod, filled by Gson from keys that match each property. Every field
 * defaults to null and stays null when its key is absent.
 */
package com.fentafen.athome.model.entity.dynamicpod

import com.google.gson.annotations.SerializedName

class PodContent {

    @SerializedName("iconName")
    var iconName: String? = null

    @SerializedName("campaignId")
    var campaignId: String? = null

    @SerializedName("podType")
    var podType: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("body")
    var body: String? = null

    @SerializedName("cta")
    var cta: String? = null

    /**
     * Nested object, mapped with the same rules as the Link class.
     */
    @SerializedName("link")
    var link: Link? = null
}
