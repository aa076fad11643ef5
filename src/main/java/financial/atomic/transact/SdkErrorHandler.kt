/*
 * Passes an emitted event's JSON payload to Transact as an SDK-error native event, and drops
 * events whose data is null.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class SdkErrorHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        event.data?.let { transact.dispatchNativeEvent(Transact.EventType.SDK_ERROR.value, it) }
    }
}
