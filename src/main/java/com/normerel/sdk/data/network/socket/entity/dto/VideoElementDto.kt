/*
 * Holds one video element's properties as a kotlinx.serialization data class whose fields are all
 * optional.
 */
package com.normerel.sdk.data.network.socket.entity.dto

import androidx.annotation.Keep
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing a key still decodes, and cId and multiStream read
 * and write the keys cid and multistream.
 */
@Serializable
@Keep
data class VideoElementDto(
    val id: String? = null,
    val producerKey: String? = null,
    @SerialName("cid")
    val cId: String? = null,
    val userName: String? = null,
    val autofocus: Boolean? = null,
    val trackId: String? = null,
    val transportId: String? = null,
    val protocol: String? = null,
    val sourceType: String? = null,
    val profile: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val priority: Int? = null,
    @SerialName("multistream")
    val multiStream: Boolean? = null
): JsonSerializable()
