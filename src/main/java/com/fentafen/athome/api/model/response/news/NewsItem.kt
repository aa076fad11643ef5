/*
 * Holds one news entry in the shape both sources are converted into; only type can be reassigned.
 */
package com.fentafen.athome.api.model.response.news

data class NewsItem(
		var type: String,
		val category: String,
		val date: String,
		val id: Int,
		val permalink: String,
		val thumb: String,
		val title: String
)
