/*
 * Fetches tax news and block news from the web API in sequence, then merges them into one list
 * with the tax items first. Each call logs and tolerates its own failure, so one source can still
 * return results when the other fails.
 */
package app.repository

import retrofit2.Response

import app.network.APIInterface
import app.network.ApiClient
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.api.model.response.news.NewsList
import com.fentafen.athome.api.model.response.news.TaxNews
import com.fentafen.athome.api.model.response.news.toConvertedData
import com.fentafen.athome.api.model.response.news.updateType
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig

class NewsRepository {

    private val apiService: APIInterface = ApiClient.getWebClient().create(APIInterface::class.java)

    /**
     * These hold the latest responses and are reset at the start of every call, so a failed
     * request never reuses the previous response.
     */
    private var newsListCall: Response<NewsList>? = null
    private var taxNewsCall: Response<TaxNews>? = null

    private fun mergeNews(newsList: NewsList?, taxNews: TaxNews?): ArrayList<NewsItem> {
        val list = ArrayList<NewsItem>()
        taxNews?.let { list.addAll(it.toConvertedData()) }
        newsList?.let { list.addAll(it.updateType()) }
        return list
    }

    suspend fun getCombinedData(): List<NewsItem> {
        taxNewsCall = null
        newsListCall = null
        try {
            taxNewsCall = apiService.getTaxNews()
        } catch (e: Exception) {
            AnalyticsHelper.log("TAX NEWS", e.toString())
        }
        try {
            newsListCall = apiService.getNewsList()
        } catch (e: Exception) {
            AnalyticsHelper.log("Block NEWS", e.toString())
        }
        // Either value is null when its call threw or returned no body, and mergeNews then skips
        // that source.
        val newsList = newsListCall?.body()
        val taxNews = taxNewsCall?.body()
        val list = mergeNews(newsList, taxNews)
        // An empty list is returned when neither source produced any items.
        return if (list.isNotEmpty()) AppConfig.asList(list) else emptyList()
    }
}
