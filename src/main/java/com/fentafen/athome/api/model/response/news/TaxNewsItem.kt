/*
 * Holds one tax news record; its yoastHeadJson supplies the title, URL and image used in
 * conversion.
 */
package com.fentafen.athome.api.model.response.news

import com.google.gson.annotations.SerializedName

data class TaxNewsItem(
		val date: String,
		val id: Int,
		val link: String,
		@SerializedName("yoast_head_json")
		val yoastHeadJson: YoastHeadJson
)
