package com.fentafen.athome.api.model.response

import com.google.gson.annotations.SerializedName

/** A message of the user's account inbox. */
data class UserMessage(
    @SerializedName("Id") val id: String?,
    @SerializedName("SystemEmailId") val systemEmailId: String?,
    @SerializedName("Subject") val subject: String?,
    @SerializedName("HtmlContent") val htmlContent: String?,
    @SerializedName("CreatedOn") val createdOn: String?,
    @SerializedName("ExpireOn") val expireOn: String?,
    @SerializedName("IsRead") val isRead: Boolean,
    @SerializedName("MessageType") val messageType: Int
)
