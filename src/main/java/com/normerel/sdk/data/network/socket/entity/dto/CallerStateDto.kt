/*
 * Holds a caller's media state as a serializable object that maps the enabled flags to lowercase
 * JSON keys such as "videoenabled". Every field defaults to null except source and tracks, which
 * default to empty JSON objects. The companion factory gives a fully filled baseline instead.
 */
package com.normerel.sdk.data.network.socket.entity.dto

import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject

@Serializable
internal data class CallerStateDto(
    val talking: Boolean? = null,
    @SerialName("videoenabled") val videoEnabled: Boolean? = null,
    @SerialName("screenenabled") val screenEnabled: Boolean? = null,
    @SerialName("screenannotationenabled") val screenAnnotationEnabled: Boolean? = null,
    @SerialName("audioenabled") val audioEnabled: Boolean? = null,
    @SerialName("outputenabled") val outputEnabled: Boolean? = null,
    val sourceType: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val source: JsonObject? = buildJsonObject {},
    val tracks: JsonObject? = buildJsonObject {}
) : JsonSerializable() {
    companion object {
        /**
         * Unlike the constructor defaults, every field gets a concrete value here: all flags
         * false, width and height 0, and sourceType "none", so no field is null.
         */
        fun defaultState() = CallerStateDto(
            talking = false,
            videoEnabled = false,
            screenEnabled = false,
            screenAnnotationEnabled = false,
            audioEnabled = false,
            outputEnabled = false,
            sourceType = "none",
            width = 0,
            height = 0,
            source = buildJsonObject {},
            tracks = buildJsonObject {}
        )
    }
}
