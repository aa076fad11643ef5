/*
 * Supplies the rows of a home-screen news list widget from a JSON list of NewsItem that arrives in
 * the creating intent's "WIDGET_ITEMS" extra and is parsed once in init. getCount returns the size
 * captured then, and onDataSetChanged only logs, so the rows stay fixed for the life of this
 * factory. getViewAt builds each row and attaches a fill-in intent with the position and
 * permalink, which the list's pending intent template receives on a tap. Thumbnails are fetched
 * synchronously through Glide, since the factory's methods run off the main thread. onDestroy
 * clears the list.
 */
package app.news.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.util.AnalyticsHelper
import app.dates.DateFormatter

class NewsRemoteViewsFactory(
    private val context: Context?,
    intent: Intent?
) : RemoteViewsService.RemoteViewsFactory {
    private var appWidgetId = 0

    private var widgetItems: ArrayList<NewsItem>
    private var count = 1

    init {
        appWidgetId = intent?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: 0
        val widgetItemsExtra = intent?.getStringExtra("WIDGET_ITEMS")
        // The TypeToken subclass keeps the generic element type, so Gson builds NewsItem objects
        // instead of plain maps.
        widgetItems = Gson().fromJson(widgetItemsExtra, WidgetItemsTypeToken().type)
        count = widgetItems.size
        AnalyticsHelper.log("NewsWidgetService", "widget Size: ${widgetItems.size}")
    }

    override fun onCreate() {
        AnalyticsHelper.log("NewsWidgetService", "onCreate()")
    }

    override fun onDataSetChanged() {
        AnalyticsHelper.log("NewsWidgetService", "onDataSetChanged")
    }

    override fun onDestroy() {
        widgetItems.clear()
    }

    override fun getCount(): Int {
        return count
    }


    override fun getViewAt(position: Int): RemoteViews {
        var remoteViews = RemoteViews(
            context!!.packageName,
            R.layout.news_app_widget
        )
        // These extras are merged into the template intent that the host set with
        // setPendingIntentTemplate, so the click broadcast learns which row and link were tapped.
        val extras = Bundle()
        extras.putInt("EXTRA_ITEM", position)
        extras.putString("EXTRA_LINK", widgetItems[position].permalink)
        val fillInIntent = Intent()
        fillInIntent.putExtras(extras)
        try {
            println("Loading view $position")
        } catch (e: InterruptedException) {
            AnalyticsHelper.logException(e)
        }
        if (widgetItems.isNotEmpty()) {
            remoteViews = buildItemView(widgetItems[position])
        }

        // The fill-in intent is set on the row container, so a tap anywhere in the row triggers
        // it.
        remoteViews.setOnClickFillInIntent(R.id.news_view_container, fillInIntent)

        return remoteViews
    }

    private fun buildItemView(
        refundPodData: NewsItem
    ): RemoteViews {
        AnalyticsHelper.log("NewsWidgetService", "setWidgetUI()")
        val date = refundPodData.date
        val title = Html.fromHtml(refundPodData.title, Html.FROM_HTML_MODE_LEGACY)
        val imageUrl = refundPodData.thumb

        val views = RemoteViews(context?.packageName, R.layout.news_app_widget)
        views.setTextViewText(R.id.news_title, title)
        // A date containing a dash is converted from yyyy-MM-dd to the MMMM d, yyyy pattern with
        // the full month name; any other value is shown unchanged.
        if (date.contains("-")){
            views.setTextViewText(R.id.news_date, DateFormatter.formatDate(date, "yyyy-MM-dd",
                "MMMM d, yyyy"))
        } else {
            views.setTextViewText(R.id.news_date, date)
        }

        // load the thumbnail synchronously and put it into the image view
        try {
            // submit(512, 512).get() blocks until the 512×512 cropped bitmap with 25 px corners is
            // ready; a failed load makes get() throw, and the catch then sets ic_error_notice
            // directly.
            val requestOptions =
                RequestOptions().transforms(CenterCrop(), RoundedCorners(25))
            val imageBitmap = context?.let {
                Glide.with(it).asBitmap().load(imageUrl).apply(requestOptions)
                    .error(R.drawable.ic_error_notice)
                    .submit(512, 512)
                    .get()
            }
            views.setImageViewBitmap(R.id.news_image, imageBitmap)
        } catch (ex: Exception) {
            AnalyticsHelper.logError("NewsWidgetService", "Exception: $ex")
            views.setImageViewResource(R.id.news_image, R.drawable.ic_error_notice)
            AnalyticsHelper.logException(ex)
        }
        AnalyticsHelper.log("NewsWidgetService", "updateWidgetDate $date")
        return views
    }


    /**
     * Returning null lets the widget host show its default loading row.
     */
    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    /**
     * Row ids are simply positions, and they count as stable because the list does not change for
     * the life of this factory.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }


    private class WidgetItemsTypeToken : TypeToken<List<NewsItem>>()
}
