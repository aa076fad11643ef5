/*
 * Gives a named list of TaxNewsItem that toConvertedData can extend.
 */
package com.fentafen.athome.api.model.response.news

class TaxNews : ArrayList<TaxNewsItem>()
