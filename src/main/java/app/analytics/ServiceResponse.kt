package app.analytics

import com.google.gson.annotations.SerializedName

/** The backend's plain outcome reply: whether the call worked and its message. */
data class ServiceResponse(
    @SerializedName("Success") val success: Boolean,
    @SerializedName("Message") val message: String?
)
