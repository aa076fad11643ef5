/*
 * Holds one image URL from the og_image array of YoastHeadJson.
 */
package com.fentafen.athome.api.model.response.news

data class OgImage(
		val url: String
)
