package financial.atomic.transact.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import financial.atomic.transact.Transact
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives the app-local broadcasts of a Transact session (action Transact.getEventAction()),
 * registered by Transact.launchActivity. The app extends it; each broadcast reaches onEvent with
 * its event type (extra "type", the EventType constant name) and data (extra "data", JSON text).
 * Broadcasts of another action, or with an unknown type or data that is not a JSON object, are
 * ignored.
 */
abstract class TransactBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Transact.getEventAction()) return
        val type = try {
            Transact.EventType.valueOf(intent.getStringExtra("type") ?: return)
        } catch (e: IllegalArgumentException) {
            return
        }
        val data = try {
            JSONObject(intent.getStringExtra("data") ?: "{}")
        } catch (e: JSONException) {
            return
        }
        onEvent(context, type, data)
    }

    abstract fun onEvent(context: Context, type: Transact.EventType, data: JSONObject)
}
