/*
 * Ignores the event's data; it first calls show on Transact and only then dispatches a
 * user-authenticated native event with no payload.
 */
package financial.atomic.transact

import financial.atomic.muppet.Emitter
import org.json.JSONObject

internal class UserAuthenticatedHandler(private val transact: Transact) : suspend (Emitter.Event<JSONObject>) -> Unit {
    override suspend fun invoke(event: Emitter.Event<JSONObject>) {
        transact.show()
        transact.dispatchNativeEvent(Transact.EventType.USER_AUTHENTICATED.value)
    }
}
