/*
 * Holds the part of a yoast_head_json object that conversion reads, with snake_case JSON keys
 * mapped by SerializedName.
 */
package com.fentafen.athome.api.model.response.news

import com.google.gson.annotations.SerializedName

data class YoastHeadJson(
		@SerializedName("og_image")
		val ogImage: List<OgImage>?,
		@SerializedName("og_title")
		val ogTitle: String,
		@SerializedName("og_url")
		val ogUrl: String
)
