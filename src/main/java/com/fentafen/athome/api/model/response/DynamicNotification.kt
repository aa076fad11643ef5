package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** The dynamic-notification feed: its "SetRules" list holds the in-app messages. */
class DynamicNotification {
    @SerializedName("SetRules")
    private val rules: List<Rules>? = null

    /** The messages of the feed (the JSON field is named SetRules); empty when absent. */
    fun setRules(): List<Rules> = rules ?: emptyList()
}
