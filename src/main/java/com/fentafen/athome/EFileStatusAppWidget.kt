/*
 * Drives the small e-file status widget: it schedules an hourly UpdateWorker carrying the widget
 * ids, binds a tap anywhere on the widget to a broadcast back to this provider, and turns that
 * broadcast into launching the intent from RefundWidgetUpdater plus a tap analytics event.
 * onEnabled and onDisabled bracket the widget's life by adding and cancelling unique WorkManager
 * entries, while the remaining callbacks only log or track.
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

class EFileStatusAppWidget : AppWidgetProvider() {
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        AnalyticsHelper.log(TAG, "onAppWidgetOptionsChanged")
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Logs only the first deleted id, or null when no array is passed.
        AnalyticsHelper.log(TAG, "onDeleted " + if (appWidgetIds != null) appWidgetIds[0] else null)
        AnalyticsTracker.trackWidgetInteraction("efilestatus|small delete|")
    }

    override fun onDisabled(context: Context) {
        AnalyticsHelper.log(TAG, "onDisabled")
        // Cancels both unique names this class enqueues: the long-pending one from onEnabled and
        // the periodic one from onUpdate.
        WorkManager.getInstance(context).cancelUniqueWork("always_pending_work")
        WorkManager.getInstance(context).cancelUniqueWork("UpdateWorker")
    }

    override fun onEnabled(context: Context) {
        AnalyticsHelper.log(TAG, "onEnabled")
        AnalyticsTracker.trackWidgetInteraction("efilestatus|small add|")

        // The 5000-day delay keeps this request pending rather than running it; KEEP stops a later
        // onEnabled from replacing it.
        val work: OneTimeWorkRequest = OneTimeWorkRequestBuilder<UpdateWorker>()
            .setInitialDelay(5000, TimeUnit.DAYS)
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork("always_pending_work", ExistingWorkPolicy.KEEP, work)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        AnalyticsHelper.log(TAG, "onReceive")
        // Matches only the TRACK_ACTION broadcast that onUpdate wires to the widget tap; every
        // intent, matching or not, then reaches super, which dispatches the standard widget
        // callbacks.
        if (intent?.action == TRACK_ACTION) {
            AnalyticsHelper.log(TAG, "onReceive()-TRACK_ACTION")
            val backIntent = RefundWidgetUpdater.buildLaunchIntent(context.applicationContext)
            context.startActivity(backIntent);
            AnalyticsTracker.trackWidgetInteraction("efilestatus|small tap|")
        }
        super.onReceive(context, intent)
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        AnalyticsHelper.log(TAG, "onRestored")
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AnalyticsHelper.log(TAG, "onUpdate")
        // The ids reach UpdateWorker under the key ids.
        val inputData = Data.Builder()
                .putIntArray("ids", appWidgetIds)
                .build()

        val myWorkRequest: PeriodicWorkRequest = PeriodicWorkRequestBuilder<UpdateWorker>(1, TimeUnit.HOURS)
                .setInputData(inputData)
                .addTag("E_FILE_STATUS_FETCH")
                .build()

        // REPLACE swaps any existing UpdateWorker entry for this request on each onUpdate, so the
        // hourly period restarts from the latest update.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("UpdateWorker", ExistingPeriodicWorkPolicy.REPLACE, myWorkRequest)

        AnalyticsHelper.log(TAG, "enqueueUniquePeriodicWork")
        val launchIntent = RefundWidgetUpdater.buildLaunchIntent(context.applicationContext)
        val pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val intent = Intent(context, EFileStatusAppWidget::class.java)
        intent.action = TRACK_ACTION
        // Data takes part in PendingIntent matching, so the intent's own URI form is set as its
        // data to keep this broadcast distinct under request code 0.
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        // FLAG_UPDATE_CURRENT refreshes a matching existing PendingIntent instead of creating a
        // second one.
        val actionPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val widget = RemoteViews(context.packageName, R.layout.stack_widget_layout)

        // this will set the pending intent for tap of whole widget.
        widget.setOnClickPendingIntent(R.id.empty_view, actionPendingIntent)
        // Instruct the widget manager to update the widget
        for (appWidgetId in appWidgetIds) {
            // updateAppWidget replaces each widget's views with a fresh copy of this layout and
            // its one click binding.
            appWidgetManager.updateAppWidget(appWidgetId, widget)
        }
    }

    companion object {
        /**
         * Shared by the tap PendingIntent built in onUpdate and the check in onReceive.
         */
        private const val TRACK_ACTION = "TRACK_ACTION"
        private const val TAG = "AppWidget"
    }
}
