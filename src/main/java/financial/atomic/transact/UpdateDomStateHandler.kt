/*
 * Relays an emitted event's JSON payload to Transact as an update-DOM-state native event, and
 * ignores events whose data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class UpdateDomStateHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.UPDATE_DOM_STATE.value, it) }
    }
}
