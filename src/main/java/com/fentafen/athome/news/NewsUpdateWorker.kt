/*
 * Fetches news over the network in the background and pushes the items to a home-screen widget.
 * doWork reads a news type and a widget id from the input data, stores the id in a field that
 * later widget updates read, and picks one of three fetch paths. Type 1 loads tax news, type 2
 * loads block news, and any other value loads both and merges them. Results go to updateWidgets,
 * with an empty list sent when a result is empty or a single-source fetch throws.
 */
package com.fentafen.athome.news

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.ErrorReporter
import app.network.ApiClient
import app.network.APIInterface
import retrofit2.Response
import app.news.ui.updateWidgets
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.api.model.response.news.NewsList
import com.fentafen.athome.api.model.response.news.TaxNews
import com.fentafen.athome.api.model.response.news.toConvertedData
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Assigned in doWork before any fetch starts, because the helpers read it rather than taking
     * the id as a parameter. It stays 0 when the input has no APPWIDGET_ID.
     */
    private var widgetId: Int = 0
    companion object {

    }


    override suspend fun doWork(): Result {
        // read the requested news type and widget id from the input data

        val newsType = inputData.getInt("NEWS_TYPE", 0)
        widgetId = inputData.getInt("APPWIDGET_ID",0)
        AnalyticsHelper.debug("NewsUpdateWorker","doWork: $newsType WidgetId: $widgetId")


        // build the retrofit news service
        val apiInterface = ApiClient.getWebClient().create(APIInterface::class.java)

        // For example, NEWS_TYPE 1 runs getTaxNews and 2 runs getBlockNews. A missing value (0) or
        // any other value, such as 3, falls through to getAllNews.
        when (newsType) {
            1 -> {
                getTaxNews(apiInterface)
            }
            2 -> {
                getBlockNews(apiInterface)
            }
            else -> {
               getAllNews(apiInterface)
            }
        }


        // Success is returned even when a fetch failed, because each helper catches its own
        // exceptions.
        return Result.success()
    }

    /**
     * Both branches forward the list's contents with the trailing argument 2, so an empty list
     * reaches the widget as empty.
     */
    private fun constructWidgetData(list: List<NewsItem>) {
        AnalyticsHelper.debug("NewsUpdateWorker","constructDataForUpdatingWidget()")
        if (list.isNotEmpty()) {
            updateWidgets(applicationContext, list,widgetId,2)
        }
        else{
            updateWidgets(applicationContext, emptyList(),widgetId,2)
        }
    }

    /**
     * Each request has its own try, so a failure in one still lets the other's result be shown. A
     * failed call leaves its response null, which then yields a null body.
     */
    private suspend fun getAllNews(apiInterface: APIInterface) {
        var taxNewsData: Response<TaxNews>? = null
        try {

            taxNewsData = apiInterface.getTaxNews()
        } catch (e: Exception) {
            AnalyticsHelper.error("TAX NEWS","$e")
        }
        var blockNewsData: Response<NewsList>? = null
        try {
            blockNewsData=apiInterface.getNewsList()
        }
        catch (e:Exception){
            AnalyticsHelper.error("Block NEWS","$e")
        }
        showCombinedNews(blockNewsData?.body(), taxNewsData?.body())
    }



    /**
     * Tax items come first after conversion to NewsItem, then block items are appended. A
     * non-empty merge goes through AppConfig.sortNews, and updateWidgets is called without the
     * trailing argument that the single-source paths pass.
     */
    private fun showCombinedNews(blockNewsData: NewsList?,taxNewsData: TaxNews?){
        val convertedData = mutableListOf<NewsItem>()
        if(taxNewsData!=null) {
            convertedData.addAll(taxNewsData.toConvertedData())
        }
        if(blockNewsData!=null) {
            convertedData.addAll(blockNewsData)
        }
        val list=convertedData
        if (list.isNotEmpty()) {
            updateWidgets(applicationContext, AppConfig.sortNews(list),widgetId)
        }
        else{
            updateWidgets(applicationContext, emptyList(),widgetId)
        }

    }


    private suspend fun getBlockNews(apiInterface: APIInterface) {
        try {
            withContext(Dispatchers.IO) {
                val response = apiInterface.getNewsList()

                AnalyticsHelper.debug("NewsUpdateWorker","API RESPONSE Block: $response")

                val dataList = response.body()
                // A null body skips the widget update entirely, unlike the exception path below.
                dataList?.let {
                    constructWidgetData(it)
                }
            }
        } catch (e: Exception) {
            AnalyticsHelper.error("NewsUpdateWorker","API ERROR: $e")
            // On any error the widget is cleared with argument 2 before the exception is reported.
            updateWidgets(applicationContext, emptyList(),widgetId,2)
            ErrorReporter.report(e)
        }
    }


    private suspend fun getTaxNews(apiInterface: APIInterface) {
        try {
            withContext(Dispatchers.IO) {
                val response = apiInterface.getTaxNews()

                AnalyticsHelper.debug("NewsUpdateWorker","API RESPONSE: $response")
                val dataList = response.body()
                dataList?.let {
                    convertData(it)
                }

            }
        } catch (e: Exception) {
            AnalyticsHelper.error("NewsUpdateWorker","API ERROR: $e")
            // This is the same error handling as the block path, but with argument 1.
            updateWidgets(applicationContext, emptyList(),widgetId,1)
            ErrorReporter.report(e)
        }
    }

    /**
     * Converts the tax response into NewsItem values and sends them with argument 1. An empty
     * conversion sends an empty list.
     */
    private fun convertData(response: TaxNews) {
        AnalyticsHelper.debug("NewsUpdateWorker","convertData()")
        val convertedData = response.toConvertedData()
        if (convertedData.isNotEmpty()) {
            AnalyticsHelper.debug("NewsUpdateWorker","convertedData: $convertedData")
            updateWidgets(applicationContext,convertedData,widgetId,1)
        }
        else{
            updateWidgets(applicationContext, emptyList(),widgetId,1)
        }
    }

}
