/*
 * Serializable record holding a track id with its width and height, kept from code shrinking.
 */
package com.normerel.sdk.domain

import androidx.annotation.Keep

import com.normerel.sdk.domain.entity.JsonSerializable

import kotlinx.serialization.Serializable

@Keep
@Serializable
data class VideoTrackDimensions(
    val id: String,
    val width: Int,
    val height: Int
) : JsonSerializable()
