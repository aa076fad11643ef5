/*
 * Relays an emitted event's JSON payload to Transact as a network-response native event, and
 * ignores any event that has null data.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class NetworkResponseHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.NETWORK_RESPONSE.value, it) }
    }
}
