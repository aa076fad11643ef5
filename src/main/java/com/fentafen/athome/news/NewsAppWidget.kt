/*
 * Runs a home-screen news widget by keeping daily WorkManager jobs that run NewsUpdateWorker, each
 * given the news type and widget id as input data. A widget can have two unique works. The first
 * is unfiltered, named by buildWorkName(id) and scheduled from onUpdate and retries. The second is
 * filtered, uses the name suffixed with "F" and is scheduled by enqueueNewsFetch, which cancels
 * the unfiltered work five seconds later. Each widget's news type comes from
 * AppPreferences.newsFilterMap, which onDeleted prunes and onDisabled clears. onEnabled holds a
 * one-time work under a fixed name until onDisabled cancels it.
 */
package com.fentafen.athome.news

import app.analytics.AnalyticsTracker
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */
class NewsAppWidget : AppWidgetProvider() {

    companion object {
        /**
         * Widget 7 gives "NewsUpdateWorker7", or "NewsUpdateWorker7F" with the filter. Enqueue and
         * cancel calls must build the same name, or they act on different works.
         */
        private fun buildWorkName(appWidgetId: Int, withFilter: Boolean = false): String {
            return if (withFilter) {
                ("NewsUpdateWorker$appWidgetId" + "F")
            } else {
                "NewsUpdateWorker$appWidgetId"
            }
        }

        /**
         * Swaps the widget's whole view for the loading layout. The title depends on newsType: 1
         * shows tax news, 2 shows block news, and any other value, including 0, shows the "all"
         * string.
         */
        fun showLoadingState(context: Context, appWidgetId: Int, newsType: Int) {
            AnalyticsHelper.logDebug("AppWidget", "showLoadingWidgetUI()")
            val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
            // Inflate the layout for the widget
            val views = RemoteViews(context.packageName, R.layout.news_widget_initial_layout)
            // Set the text or other properties of the layout views
            when (newsType) {
                1 -> views.setTextViewText(
                    R.id.news_loading_title,
                    context.getString(R.string.header_tax_news)
                )
                2 -> views.setTextViewText(
                    R.id.news_loading_title,
                    context.getString(R.string.block_news)
                )
                else -> views.setTextViewText(R.id.news_loading_title, context.getString(R.string.all))
            }
            // Update the widget with the updated RemoteViews
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Moves a widget onto filtered work. Calling it again for the same widget replaces the
         * earlier filtered work, so the new type takes effect.
         */
        fun enqueueNewsFetch(context: Context, newsType: Int, appWidgetId: Int) {
            AnalyticsHelper.logDebug("NewsAppWidget", "newsType: $newsType")
            // Define input data for the periodic work request
            val inputData = Data.Builder()
                .putInt("NEWS_TYPE", newsType)
                .putInt("APPWIDGET_ID", appWidgetId)
                .build()

            val request =
                PeriodicWorkRequest.Builder(NewsUpdateWorker::class.java, 1, TimeUnit.DAYS)
                    .addTag("NEWS_FETCH")
                    .setInputData(inputData)
                    .build()
            // REPLACE cancels any work already under this name before enqueuing, which restarts
            // the one-day period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                buildWorkName(appWidgetId, true),
                ExistingPeriodicWorkPolicy.REPLACE,
                request
            )
            AnalyticsHelper.logDebug("NewsAppWidget", "enqueueUniquePeriodicWork")
            // Cancel the unfiltered work for this widget after a short delay
            MobileApplication.postToMainThreadDelayed({
                WorkManager.getInstance(context).cancelUniqueWork(buildWorkName(appWidgetId))
            }, 5000)
        }
    }

    /**
     * Enqueues the unfiltered daily work with the widget's stored type, or 0 when none is stored.
     * For example, with a map of {7→2}, widget 7 gets NEWS_TYPE 2 and widget 8 gets 0.
     */
    private fun scheduleNewsUpdate(context: Context, appWidgetId: Int) {
        val appWidgetTypes = AppPreferences.newsFilterMap
        // getValue throws on a missing key, so the containsKey check guards it.
        val newsType = if (appWidgetTypes.containsKey(appWidgetId)) {
            appWidgetTypes.getValue(appWidgetId)
        } else {
            0
        }

        // Define input data for the periodic work request
        val inputData = Data.Builder()
            .putInt("NEWS_TYPE", newsType)
            .putInt("APPWIDGET_ID", appWidgetId)
            .build()

        val request =
            PeriodicWorkRequest.Builder(NewsUpdateWorker::class.java, 1, TimeUnit.DAYS)
                .addTag("NEWS_FETCH")
                .setInputData(inputData)
                .build()

        // REPLACE means each call, whether from onUpdate or a retry, restarts this widget's
        // unfiltered schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            buildWorkName(appWidgetId),
            ExistingPeriodicWorkPolicy.REPLACE,
            request
        )
        AnalyticsHelper.logDebug("NewsAppWidget", "enqueueUniquePeriodicWork")
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // The stored filters are read and, if any of these widgets had one, written back once.
        val appWidgetTypes = AppPreferences.newsFilterMap
        // removeAll returns true only when at least one deleted id had a stored filter, so
        // preferences are written only when something changed.
        if (appWidgetTypes.keys.removeAll(appWidgetIds.toSet())) {
            AppPreferences.setNewsFilterMap(appWidgetTypes)
        }
        // Both possible works are cancelled for each id, since a widget may have either one.
        for (appWidgetId in appWidgetIds) {
            AnalyticsHelper.logDebug("NewsAppWidget", "onDeleted $appWidgetId")
            WorkManager.getInstance(context).cancelUniqueWork(buildWorkName(appWidgetId))
            WorkManager.getInstance(context).cancelUniqueWork(buildWorkName(appWidgetId, true))
        }
        // One tracking event is sent per call, however many widgets were deleted.
        AnalyticsTracker.trackWidgetInteraction("taxnews|large delete|")
    }

    /**
     * The framework calls this when the last instance of this widget is removed. Per-widget works
     * were already cancelled in onDeleted, so only the stored map and the fixed-name work remain
     * to clear.
     */
    override fun onDisabled(context: Context) {
        AnalyticsHelper.logDebug("NewsAppWidget", "onDisabled()")
        AppPreferences.setNewsFilterMap(null)
        WorkManager.getInstance(context).cancelUniqueWork("always_pending_work_n")
    }

    override fun onEnabled(context: Context) {
        AnalyticsHelper.logDebug("NewsAppWidget", "onEnabled")
        AnalyticsTracker.trackWidgetInteraction("taxnews|large add|")

        // The initial delay of 5000 days keeps this work pending rather than running it.
        val always_pending_work_news =
            OneTimeWorkRequestBuilder<NewsUpdateWorker>()
                .setInitialDelay(5000, TimeUnit.DAYS)
                .build()
        // KEEP leaves an existing pending work in place, so enabling again does not reset its
        // delay.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "always_pending_work_n",
                ExistingWorkPolicy.KEEP,
                always_pending_work_news
            )
    }

    /**
     * Handles the custom actions first. The call to super then dispatches standard widget
     * broadcasts such as updates and deletions to the callbacks below.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        AnalyticsHelper.logDebug("NewsAppWidget", "onReceive")
        if (intent?.action == "TRACK_ACTION") {
            AnalyticsTracker.trackWidgetInteraction("taxnews|large tap|")
            // Defaults to 0 when absent and is used only for logging.
            val viewIndex = intent.getIntExtra("EXTRA_ITEM", 0)
            val newsUrl = intent.getStringExtra("EXTRA_LINK")
            AnalyticsHelper.logDebug("NewsAppWidget", "viewIndex : $viewIndex")
            // Without a link extra, the tap is still tracked but nothing is opened.
            if (newsUrl != null) {
                val newsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(newsUrl))
                newsIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing the component and selector leaves resolution to the VIEW action, the
                // URI and the BROWSABLE category.
                newsIntent.component = null
                newsIntent.selector = null
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an activity.
                newsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                MobileApplication.getAppContext().startActivity(newsIntent)
            }
        }
        if (intent?.action == "RETRY_ACTION") {
            // Defaults to 0 when the extra is missing.
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val newsType = intent.getIntExtra("NEWS_TYPE", 0)
            AnalyticsHelper.logDebug("NewsAppWidget", "RETRY_ACTION ID: $appWidgetId")
            // A retry drops the filtered work and falls back to unfiltered work. The intent's
            // newsType sets only the loading title, while the rescheduled work reads the type from
            // the stored map.
            WorkManager.getInstance(context).cancelUniqueWork(buildWorkName(appWidgetId, true))
            showLoadingState(context, appWidgetId, newsType)
            scheduleNewsUpdate(context, appWidgetId)
        }
        if (intent?.action == "ADD_ACTION") {
            AnalyticsHelper.logDebug("NewsAppWidget", "ADD_ACTION")
        }
        super.onReceive(context, intent)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Every update reschedules the unfiltered work for each listed widget.
        for (appWidgetId in appWidgetIds) {
            AnalyticsHelper.logDebug("NewsAppWidget", "onUpdate: $appWidgetId")
            scheduleNewsUpdate(context, appWidgetId)
        }
    }
}
