/*
 * A serializable log entry whose type and message are written under the JSON keys "type" and
 * "message"; the nested Type enum pairs each kind of event with its wire string.
 */
package com.normerel.sdk.domain.entity

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class LogEvent(
    @SerialName("type") val type: String,
    @SerialName("message") val message: String
) : JsonSerializable() {

    /**
     * The type field is a plain String, so it is the eventType text that gets serialized, not the
     * enum constant's name.
     */
    enum class Type(val eventType: String) {
        CAPTURER_CHANGE("change-capturer"),
        CONNECTION_WIFI("connection-type-wifi"),
        CONNECTION_CELL("connection-type-cellular"),
        USED_PIN("used-pin"),
        USED_CAPTCHA("used-captcha"),
        USED_SESSION_CODE("used-session-code");
    }
}
