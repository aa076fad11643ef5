/*
 * Turns incoming Firebase Cloud Messaging pushes into notifications that open the app when tapped,
 * and stores refreshed push tokens. onMessageReceived first reads the optional data fields
 * redirect, big-text and notification-type, and logs an analytics event for two season types. Only
 * when the message also carries a notification payload does it pass everything to
 * showNotification. showNotification builds an intent to MainActivity with the non-empty data
 * fields as extras, fetches the optional image through downloadBitmap on the same thread, makes
 * sure the channel exists and posts under one fixed id. onNewToken keeps the latest non-empty
 * token in preferences.
 */
package com.fentafen.athome

import app.analytics.ErrorReporter
import app.analytics.NotificationHelper
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class FCMReceiver : FirebaseMessagingService() {
    /**
     * Fetches and decodes the image synchronously, blocking the caller until it is done. Any
     * failure, such as a bad URL or a network error, is logged and yields null. decodeStream
     * itself returns null for data it cannot decode, so callers must accept a null bitmap.
     */
    private fun downloadBitmap(imageUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(imageUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input: InputStream = connection.getInputStream()
            // use closes the stream even when decoding throws.
            bitmap = input.use { BitmapFactory.decodeStream(it) }

        } catch (e: Exception) {
            AnalyticsHelper.debug("awesome", "Error in getting notification image: " + e.localizedMessage)
        } finally {
            // Runs on every path, releasing the connection whenever openConnection succeeded.
            connection?.disconnect()
        }
        return bitmap
    }

    /**
     * Works from message fields that are already parsed. An empty redirectPage or notificationType
     * means the field was absent, so no extra is added, and mIsBigText only matters when imageUrl
     * is non-null.
     */
    private fun showNotification(title: String?, text: String?, imageUrl: Uri?, redirectPage: String, notificationType: String, mIsBigText: Boolean) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // CLEAR_TOP closes any screens above an existing MainActivity in the task, so the tap
        // lands on it rather than on a copy stacked on top.
        val intent = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        if (redirectPage.isNotEmpty()) {
            AnalyticsHelper.info("FCMReceiver", "Message redirectPage: $redirectPage")
            intent.putExtra("redirect", redirectPage)
        }

        if (notificationType.isNotEmpty()) {
            AnalyticsHelper.info("FCMReceiver", "Message notificationType: $notificationType")
            intent.putExtra("notification-type", notificationType)
        }
        // Every push shares request code 0, so FLAG_CANCEL_CURRENT drops the earlier PendingIntent
        // and the tap carries this message's extras. FLAG_IMMUTABLE supplies the mutability flag
        // that newer Android versions require.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT)
        // BigTextStyle is the default so that long bodies can expand; with no image URL it is the
        // style that stays.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_logo_hrb)
                .setColor(getColor(R.color.bds_green))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
        // Example: an image URL with big-text absent ends with the picture style. The downloaded
        // bitmap is the large icon while collapsed, and bigLargeIcon(null) removes it once the
        // notification is expanded.
        imageUrl?.let {
            AnalyticsHelper.info("FCMReceiver", "Message imageUrl: isNotEmpty")
            val bitmap: Bitmap? = downloadBitmap(it.toString());
            // With big text requested, the text style replaces the picture style again
            if (mIsBigText)
                builder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null as Bitmap?)).setLargeIcon(bitmap)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            else
                builder.setStyle(NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .bigLargeIcon(null as Bitmap?)).setLargeIcon(bitmap)
        }
        // The channel is the e-file notifications' one; a push can come before any of those made it.
        NotificationHelper.setNotificationManager(notificationManager)
        NotificationHelper.createNotificationChannel("HRB TaxPrep", CHANNEL_ID, "efile_submit_desc")
        // The fixed id 3133 means each push replaces the one still showing instead of stacking
        // beside it.
        notificationManager.notify(3133, builder.build())
    }

    /**
     * Any exception in parsing, analytics or display is reported, and the message is dropped
     * without a notification.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var mIsBigText = false
        var redirectPage = ""
        var notificationType = ""

        try {
            if (remoteMessage.data.isNotEmpty()) {
                AnalyticsHelper.info("FCMReceiver", "Data = " + remoteMessage.data)
                // Data values are all strings, so the JSONObject holds strings. getBoolean below
                // still accepts "true" or "false" in any letter case; any other value throws and
                // ends in the catch.
                val jObject = JSONObject(remoteMessage.data as Map<*, *>)
                AnalyticsHelper.warning("FCMReceiver", "Data Object = $jObject")
                if (jObject.has("redirect")) {
                    redirectPage = jObject.getString("redirect")
                }

                if (jObject.has("big-text")) {

                    mIsBigText = jObject.getBoolean("big-text")
                }

                if (jObject.has("notification-type")) {

                    notificationType = jObject.getString("notification-type")

                    // Only the exact values TAX_SEASON_STARTED and TAX_SEASON_END log an event.
                    // Every non-empty type, listed or not, is still forwarded to MainActivity as
                    // an extra.
                    when {
                        (notificationType == "TAX_SEASON_STARTED")-> {
                            val analyticsStatus = AppConfig.getFirebaseAnalytics()
                            // Skipped when getFirebaseAnalytics returns null.
                            analyticsStatus?.let {
                                analyticsStatus.logEvent("taxseasonstart_notification_foreground", null)
                            }
                        }
                        (notificationType == "TAX_SEASON_END") -> {
                            val analyticsStatus = AppConfig.getFirebaseAnalytics()
                            analyticsStatus?.let {
                                analyticsStatus.logEvent("taxSeasonEnd_notification_foreground", null)
                            }
                        }


                    }
                }
            }

            // A data-only message stops here: it can log analytics but never shows a notification.
            remoteMessage.notification?.let {
                AnalyticsHelper.info("FCMReceiver", "Message Notification: $it")
                showNotification(title = it.title, text = it.body, imageUrl = it.imageUrl, redirectPage, notificationType, mIsBigText)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun onNewToken(s: String) {
        super.onNewToken(s)

        AnalyticsHelper.debug("FCMReceiver", "FCM token received")

        // An empty token is ignored, leaving the previously stored value in place.
        if (s.isNotEmpty()) {
            AppPreferences.putString("pushToken", s)
        }

    }

    companion object {
        /**
         * Used both by the builder and when the channel is created, so the notification is posted
         * to the channel that was just ensured.
         */
        private const val CHANNEL_ID = "HRBTaxPrepChannelID"
    }
}
