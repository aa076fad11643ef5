/*
 * Relays each emitted event's JSON payload to Transact as an intercepted-request native event, and
 * ignores events that carry no data.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class InterceptedRequestHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.INTERCEPTED_REQUEST.value, it) }
    }
}
