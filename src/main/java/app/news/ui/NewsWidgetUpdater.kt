/*
 * Builds and pushes RemoteViews for every NewsAppWidget instance. When there are no articles it
 * shows an empty layout with a retry button; otherwise it shows a list layout fed by
 * NewsWidgetService, with the articles passed in as JSON. createEmptyWidgetView wires the retry
 * button to a "RETRY_ACTION" broadcast back to NewsAppWidget that carries the widget id and news
 * type. updateWidgets starts from that empty view and, when articles exist, replaces it for each
 * widget with the list layout. That layout gets a header chosen by newsType, a filter button below
 * Android 12 and a "TRACK_ACTION" broadcast template for row taps.
 */
package app.news.ui

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.google.gson.Gson
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.news.NewsItem
import com.fentafen.athome.news.NewsAppWidget
import com.fentafen.athome.news.NewsFilterContainerActivity
import com.fentafen.athome.news.NewsWidgetService
import com.fentafen.athome.util.AnalyticsHelper

fun createEmptyWidgetView(
    context: Context,
    appWidgetId: Int,
    newsType: Int
): RemoteViews {
    AnalyticsHelper.log("AppWidget", "setUpEmptyWidgetUI()")
    // From Android 12 a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT makes an
    // existing matching PendingIntent take the new extras.
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    else
        PendingIntent.FLAG_UPDATE_CURRENT
    val intent = Intent(
        context, NewsAppWidget::class.java
    )
    intent.action = "RETRY_ACTION"
    intent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    intent.putExtra("NEWS_TYPE", newsType)
    // Extras are ignored when intents are compared, so putting the intent's own URI form into its
    // data keeps PendingIntents with different ids or types, all created with request code 0, from
    // collapsing into one.
    intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
    val retryPendingIntent = PendingIntent.getBroadcast(
        context, 0, intent, flags
    )
    val views = RemoteViews(
        context.packageName,
        R.layout.news_empty_layout
    )
    views.setOnClickPendingIntent(R.id.news_retry, retryPendingIntent)
    return views
}

fun updateWidgets(
    context: Context,
    articles: List<NewsItem>,
    appWidgetId: Int,
    newsType: Int = 0
) {
    AnalyticsHelper.log("NewsAppWidget", "updateWidgetUI()- WidgetId: $appWidgetId")

    val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
    val appWidgetIds = appWidgetManager.getAppWidgetIds(
        ComponentName(
            context.applicationContext,
            NewsAppWidget::class.java
        )
    )
    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
    else
        PendingIntent.FLAG_UPDATE_CURRENT
    val trackIntent =
        Intent(context, NewsAppWidget::class.java)
    trackIntent.action = "TRACK_ACTION"
    trackIntent.putExtra(
        AppWidgetManager.EXTRA_APPWIDGET_ID,
        appWidgetId
    )
    // Same data trick as for the retry intent, so track broadcasts for different widget ids stay
    // distinct.
    trackIntent.data = Uri.parse(trackIntent.toUri(Intent.URI_INTENT_SCHEME))
    val trackPendingIntent = PendingIntent.getBroadcast(
        context, 0,
        trackIntent, flags
    )
    // This empty view is what every widget receives when the article list is empty.
    var views = createEmptyWidgetView(
        context, appWidgetId,
        newsType
    )
    AnalyticsHelper.log("NewsAppWidget", "updateWidget $appWidgetId")
    // Every NewsAppWidget instance is updated, not only appWidgetId. The service intent carries
    // each instance's own id, while the track and filter intents carry the appWidgetId argument.
    appWidgetIds?.forEach { id: Int ->
        AnalyticsHelper.log("NewsAppWidget", "updateWidget $id")
        if (articles.isNotEmpty()) {
            AnalyticsHelper.log("NewsAppWidget", "ListWidget")
            val serviceIntent = Intent(
                context,
                NewsWidgetService::class.java
            )
            serviceIntent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, id
            )
            serviceIntent.putExtra("WIDGET_ITEMS", Gson().toJson(articles))
            // A distinct data URI for each id and article list makes the widget host bind a new
            // factory instead of reusing a cached one that still holds the old items.
            serviceIntent.data = Uri.parse(
                serviceIntent.toUri(Intent.URI_INTENT_SCHEME)
            )
            val intent = Intent(
                context,
                NewsFilterContainerActivity::class.java
            )
            intent.putExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId
            )
            val pendingIntent = PendingIntent.getActivity(
                context, 0,
                intent, flags
            )
            views = RemoteViews(
                context.packageName,
                R.layout.news_widget_layout
            )
            views.setRemoteAdapter(R.id.list_view, serviceIntent)
            // The empty_view is shown while the list adapter has no rows.
            views.setEmptyView(R.id.list_view, R.id.empty_view)
            // Types 1 and 2 select their own headers; any other value, including the default 0,
            // shows the "all" string.
            when (newsType) {
                1 -> views.setTextViewText(
                    R.id.news_title, context.getString(
                        R.string.header_tax_news
                    )
                )

                2 -> {
                    views.setTextViewText(
                        R.id.news_title, context.getString(
                            R.string.block_news
                        )
                    )
                }

                else -> {
                    views.setTextViewText(
                        R.id.news_title, context.getString(
                            R.string.all
                        )
                    )
                }
            }
            // From Android 12 the filter icon is hidden; below that it opens
            // NewsFilterContainerActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                views.setViewVisibility(R.id.filter_icon, View.GONE)
            } else {
                views.setViewVisibility(R.id.filter_icon, View.VISIBLE)
                views.setOnClickPendingIntent(R.id.filter_icon, pendingIntent)
            }

            // Each row's fill-in intent from NewsRemoteViewsFactory is merged into this template,
            // which is why the PendingIntent must be mutable on Android 12 and later.
            views.setPendingIntentTemplate(R.id.list_view, trackPendingIntent)
        }

        appWidgetManager.updateAppWidget(
            id, views
        )

    }
}
