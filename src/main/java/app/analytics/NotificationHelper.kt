/*
 * Posts local notifications about e-file status and a balance due, each of which reopens the app
 * at its splash screen when tapped. The manager and channel id are shared state for every call:
 * setNotificationManager must run before anything is posted, and createNotificationChannel should
 * run before the first show so the builder uses the registered id. Each public show method picks a
 * notification id and a message resource and hands them to the private show. For state messages,
 * the state string also fills the message text and becomes the notification tag.
 */
package app.analytics

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.SplashScreenActivity

/**
 * Local notifications about e-file status changes (federal and state) and a balance due. The
 * manager and the channel are set first; each show call then posts one notification that opens
 * the app.
 */
object NotificationHelper {
    /**
     * Null until setNotificationManager runs; while null, show posts nothing and channel creation
     * registers nothing.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * The builder uses this default id until createNotificationChannel replaces it.
     */
    private var channelId = "HRBTaxPrepChannelID"

    fun setNotificationManager(manager: NotificationManager) {
        notificationManager = manager
    }

    /** Creates the channel (API 26+); [descKey] names the string resource that describes it. */
    fun createNotificationChannel(name: String, id: String, descKey: String) {
        // The id is stored before the SDK check, so builds below API 26 still pass it to
        // NotificationCompat.Builder, which ignores channels there.
        channelId = id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = MobileApplication.getAppContext()
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)
            // getIdentifier returns 0 when no string resource has that name; the channel then
            // keeps no description.
            val resId = context.resources.getIdentifier(descKey, "string", context.packageName)
            if (resId != 0) channel.description = context.getString(resId)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Federal and balance-due ids are fixed (1001 to 1004) with a null tag, so a repeat of the
     * same kind replaces the earlier one.
     */
    fun showFederalSubmittedNotification() = show(1001, R.string.notification_federal_submitted)

    fun showFederalAcceptedNotification() = show(1002, R.string.notification_federal_accepted)

    fun showFederalRejectedNotification() = show(1003, R.string.notification_federal_rejected)

    fun showBalanceDueNotification() = show(1004, R.string.notification_balance_due)

    /**
     * Masking with 0x7fffffff clears the sign bit so the remainder is 0 to 99 and the id stays in
     * 1100 to 1199. Example: "NY".hashCode() is 78*31+89 = 2507, so the id is 1107. Two states
     * that land on the same id still differ by tag.
     */
    fun showEfiledNotification(state: String) = show(1100 + (state.hashCode() and 0x7fffffff) % 100, R.string.notification_state_submitted, state)

    /**
     * Same hashing as the submitted case, offset into 1200 to 1299.
     */
    fun showStateAcceptedNotification(state: String) = show(1200 + (state.hashCode() and 0x7fffffff) % 100, R.string.notification_state_accepted, state)

    /**
     * Same hashing again, offset into 1300 to 1399.
     */
    fun showStateRejectedNotification(state: String) = show(1300 + (state.hashCode() and 0x7fffffff) % 100, R.string.notification_state_rejected, state)

    private fun show(id: Int, textRes: Int, vararg args: Any) {
        // With no manager set, the call returns quietly and nothing is posted.
        val manager = notificationManager ?: return
        val context = MobileApplication.getAppContext()
        // NEW_TASK is needed because the activity is started from the application context, not an
        // activity.
        val intent = Intent(context, SplashScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The request code is the notification id, so each kind keeps its own PendingIntent. From
        // API 31 a mutability flag must be given, hence FLAG_IMMUTABLE.
        val pending = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.notification_logo_hrb)
            .setContentTitle(context.getString(R.string.efile_status))
            .setContentText(context.getString(textRes, *args))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // The state string, when one is passed, becomes the tag, so notify replaces only a
        // notification with the same tag and id.
        manager.notify(args.firstOrNull() as? String, id, notification)
    }
}
