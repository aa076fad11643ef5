/*
 * Gson fills one feed message from its annotated JSON fields, and any field missing from the JSON
 * keeps its default: empty text, or unread.
 */
package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** One in-app message (a "rule") of the dynamic-notification feed. */
class Rules {
    @SerializedName("Name")
    var name: String = ""

    @SerializedName("Title")
    var title: String = ""

    @SerializedName("Message")
    var message: String = ""

    @SerializedName("StartDate")
    var startDate: String = ""

    @SerializedName("IsMsgRead")
    var isMsgRead: Boolean = false

    /**
     * Changes only this in-memory object; nothing here saves the read mark.
     */
    fun markAsRead() {
        isMsgRead = true
    }
}
