package bridge

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import financial.atomic.transact.Transact
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Exposed to the pages as "TransactEvents". A page sends an event as JSON text
 * `{"name": <wire value of a Transact.EventType>, "payload": {...}}`, the mirror of the
 * `{name, payload}` detail of the native events Transact dispatches to the page. The event is
 * emitted on the transact under its EventType; text that is not such an object, or an unknown
 * name, is ignored.
 */
class Dispatcher(private val transact: Transact) {
    @Keep
    @JavascriptInterface
    fun postMessage(message: String) {
        val type: Transact.EventType
        val payload: JSONObject?
        try {
            val json = JSONObject(message)
            type = Transact.EventType.fromValue(json.getString("name"))
            payload = json.optJSONObject("payload")
        } catch (e: JSONException) {
            return
        } catch (e: IllegalArgumentException) {
            return
        }
        transact.getScope().launch { transact.emitEnum(type, payload) }
    }
}
