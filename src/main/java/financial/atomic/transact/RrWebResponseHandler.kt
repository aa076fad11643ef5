/*
 * Forwards an emitted event's JSON payload to Transact as an rr-web-response native event, and
 * skips the dispatch when the data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class RrWebResponseHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.RR_WEB_RESPONSE.value, it) }
    }
}
