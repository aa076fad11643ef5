/*
 * Runs as a foreground service whose notification opens MainActivity, and clears the stored
 * session when the user removes the app's task from the recents list. onStartCommand creates the
 * channel and notification and promotes the service on every start. onTaskRemoved logs, clears the
 * session if AppRepository has one, and calls stopSelf, which leads to onDestroy removing the
 * notification.
 */
package com.fentafen.athome.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.IBinder
import com.fentafen.AtHome.R
import com.fentafen.athome.MainActivity
import com.fentafen.athome.util.AnalyticsHelper
import app.repository.AppRepository

class OnClearFromRecentService : Service() {

    override fun onBind(intent: Intent?): IBinder? {

        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channel = NotificationChannel(
            "com.fentafen.AtHome",
            "TaxPrep Service", 0
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not fail, so repeated starts can run
        // this safely.
        manager.createNotificationChannel(channel)

        val notificationIntent = Intent(this, MainActivity::class.java)

        val pendingIntent = PendingIntent.getActivity(
            this, 0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = Notification.Builder(this, "com.fentafen.AtHome")
            .setSmallIcon(R.mipmap.ic_launcher_hrb)
            .setContentTitle("TaxPrep App")
            .setChannelId("com.fentafen.AtHome")
            .setContentIntent(pendingIntent)
            .build()

        startForeground(101, notification)
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        AnalyticsHelper.logInfo("ClearFromRecentService", "END")
        // If getSessionConfig returns null, nothing is cleared and the service still stops.
        AppRepository.getSessionConfig()?.clearSession()
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true removes the foreground notification along with the foreground state.
        stopForeground(true)
        AnalyticsHelper.logDebug("ClearFromRecentService", "Service Destroyed")
    }
}
