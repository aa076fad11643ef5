/*
 * Forwards an emitted event's JSON payload to Transact under the native-navigate-finished event
 * name, and silently drops events whose data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class NativeNavigateFinishedHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.NATIVE_NAVIGATE_FINISHED.value, it) }
    }
}
