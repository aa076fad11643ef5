/*
 * Runs the large e-file status widget with the same flow as the small one: hourly UpdateWorker
 * scheduling, a tap on rootContainer broadcast back here, and that broadcast opening the launch
 * intent and recording a large-tap event. Its unique work names are always_pending_work_l and
 * AppWidgetLarge, so they do not collide with the other sizes' entries, and onDisabled removes
 * both.
 */
package com.fentafen.athome

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RemoteViews

import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper

import app.analytics.AnalyticsTracker
import app.analytics.RefundWidgetUpdater

import java.util.concurrent.TimeUnit

/**
 * Implementation of App Widget functionality.
 */
class EFileStatusAppWidgetLarge : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        AnalyticsHelper.log(TAG, "onAppWidgetOptionsChanged")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Only the first deleted id is logged; a null array logs null.
        AnalyticsHelper.log(TAG, "onDeleted " + if (appWidgetIds != null) appWidgetIds[0] else null)
        AnalyticsTracker.trackWidgetInteraction("efilestatus|large delete|")
    }

    override fun onDisabled(context: Context) {
        AnalyticsHelper.log(TAG, "onDisabled")
        // The hourly entry is cancelled by TAG because onUpdate enqueues it under that name.
        WorkManager.getInstance(context).cancelUniqueWork("always_pending_work_l")
        WorkManager.getInstance(context).cancelUniqueWork(TAG)
    }

    override fun onEnabled(context: Context) {
        AnalyticsHelper.log(TAG, "onEnabled")
        AnalyticsTracker.trackWidgetInteraction("efilestatus|large add|")

        // Enqueued only to sit pending: with a 5000-day delay it does not run, and KEEP leaves an
        // existing entry untouched.
        val work: OneTimeWorkRequest = OneTimeWorkRequestBuilder<UpdateWorker>()
                .setInitialDelay(5000, TimeUnit.DAYS)
                .build()

        WorkManager.getInstance(context).enqueueUniqueWork("always_pending_work_l", ExistingWorkPolicy.KEEP, work)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // Here super runs first, so standard widget callbacks are dispatched before the tap is
        // handled.
        super.onReceive(context, intent)
        AnalyticsHelper.log(TAG, "onReceive")
        // Only the broadcast built in onUpdate carries this action; other intents just log.
        if (intent?.action == TRACK_ACTION) {
            AnalyticsHelper.log(TAG, "onReceive() - TRACK_ACTION")
            val backIntent = RefundWidgetUpdater.buildLaunchIntent(context.applicationContext)
            context.startActivity(backIntent);
            AnalyticsTracker.trackWidgetInteraction("efilestatus|large tap|")
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        AnalyticsHelper.log(TAG, "onRestored")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AnalyticsHelper.log(TAG, "onUpdate")
        val inputData = Data.Builder()
                .putIntArray("ids", appWidgetIds)
                .build()

        // One hourly request carries the current ids; the tag differs per widget size.
        val myWorkRequest: PeriodicWorkRequest = PeriodicWorkRequestBuilder<UpdateWorker>(1, TimeUnit.HOURS)
                .setInputData(inputData)
                .addTag("E_FILE_STATUS_FETCH_L")
                .build()

        // REPLACE restarts this entry's hourly period on every onUpdate, discarding the previous
        // ids.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest)

        AnalyticsHelper.log(TAG, "enqueueUniquePeriodicWork")
        val launchIntent = RefundWidgetUpdater.buildLaunchIntent(context.applicationContext)
        val pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        // this will set the pending intent for tap of whole widget.
        val intent = Intent(context, EFileStatusAppWidgetLarge::class.java)
        intent.action = TRACK_ACTION
        // The intent's own URI form becomes its data, which takes part in PendingIntent matching
        // and keeps this broadcast distinct under request code 0.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes it rather than adding
        // another.
        val actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val widget = RemoteViews(context.packageName, R.layout.e_file_status_app_widget_large)

        // Binds the tap on rootContainer, the large layout's tap target.
        widget.setOnClickPendingIntent(R.id.rootContainer, actionPendingIntent)
        for (appWidgetId in appWidgetIds) {
            // partiallyUpdateAppWidget merges this click binding into the views the widget already
            // shows instead of resetting them, so content set elsewhere stays.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, widget)
        }
    }

    companion object {
        /**
         * Shared by the tap PendingIntent and the action check in onReceive.
         */
        private const val TRACK_ACTION = "TRACK_ACTION"

        private const val TAG = "AppWidgetLarge"
    }
}
