/*
 * Gives a named mutable list of NewsItem that the updateType extension can target.
 */
package com.fentafen.athome.api.model.response.news

class NewsList : ArrayList<NewsItem>()
