/*
 * Helpers that trim a news list and retag a NewsList's items with type "2".
 */
@file:JvmName("NewsListKt")

package com.fentafen.athome.api.model.response.news

/**
 * Larger lists give a subList view backed by the original, not a copy; for example, size 7 with
 * maxSize 5 keeps items 0 to 4. A negative maxSize makes subList throw.
 */
fun List<NewsItem>.limitToSize(maxSize: Int): List<NewsItem> = if (size > maxSize) subList(0, maxSize) else this

/**
 * Builds new items rather than changing the existing ones, so the source NewsList keeps its old
 * type values.
 */
fun NewsList.updateType() = this.map {
    NewsItem("2", it.category, it.date, it.id, it.permalink, it.thumb, it.title)
}
