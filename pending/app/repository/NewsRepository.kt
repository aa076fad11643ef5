package app.repository

import app.network.APIInterface
import app.network.ApiClient
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.api.model.response.news.NewsList
import com.fentafen.athome.api.model.response.news.TaxNews
import com.fentafen.athome.api.model.response.news.toConvertedData
import com.fentafen.athome.api.model.response.news.updateType
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import qk.t_2

class NewsRepository {

    private val apiService: APIInterface = ApiClient.getClientGeneral().create(APIInterface::class.java)

    private var newsListCall: t_2<NewsList?>? = null
    private var taxNewsCall: t_2<TaxNews?>? = null

    /**
     * Tax news come first, then the general list; a null source adds nothing.
     */
    private fun mergeNews(newsList: NewsList?, taxNews: TaxNews?): ArrayList<NewsItem> {
        val list = ArrayList<NewsItem>()
        taxNews?.let { list.addAll(toConvertedData(it)) }
        newsList?.let { list.addAll(updateType(it)) }
        return list
    }

    /**
     * A failure to create either call is only logged, so the other source can still fill the
     * result.
     */
    suspend fun getCombinedData(): List<NewsItem> {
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
        val newsList = newsListCall?.a()
        val taxNews = taxNewsCall?.a()
        val list = mergeNews(newsList, taxNews)
        // Returns an empty list when neither source yields any items.
        return if (list.isNotEmpty()) AppConfig.asList(list) else emptyList()
    }
}
