/*
 * Hands an emitted event's JSON payload to Transact as a native-network-response native event, and
 * does nothing when the event's data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class NativeNetworkResponseHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.NATIVE_NETWORK_RESPONSE.value, it) }
    }
}
