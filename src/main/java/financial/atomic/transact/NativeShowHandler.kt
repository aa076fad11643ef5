/*
 * Forwards an emitted event's JSON payload to Transact as a native-show native event, and drops
 * the event when its data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class NativeShowHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.NATIVE_SHOW.value, it) }
    }
}
