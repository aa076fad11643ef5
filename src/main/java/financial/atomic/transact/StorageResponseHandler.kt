/*
 * Forwards an emitted event's JSON payload to Transact as a storage-response native event, and
 * does nothing when the event carries null data.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class StorageResponseHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.STORAGE_RESPONSE.value, it) }
    }
}
