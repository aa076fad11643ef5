/*
 * Maps each tax news record to a NewsItem tagged with type "1", taking its permalink, title and
 * thumb from yoastHeadJson.
 */
@file:JvmName("TaxNewsKt")

package com.fentafen.athome.api.model.response.news

fun TaxNews.toConvertedData() = this.map {
    NewsItem("1",
	    it.date,
	    it.date,
	    it.id,
	    it.yoastHeadJson.ogUrl,
	    if (it.yoastHeadJson.ogImage != null && it.yoastHeadJson.ogImage.isNotEmpty()) it.yoastHeadJson.ogImage[0].url else "",
	    it.yoastHeadJson.ogTitle)
}
