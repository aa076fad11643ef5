/*
 * Passes an event's JSON data to Transact's dispatchPayload and does nothing when the data is
 * null.
 */
package id

import financial.atomic.muppet.Emitter
import financial.atomic.transact.Transact
import org.json.JSONObject

class FirstEventHandler(private val transact: Transact) {
    suspend operator fun invoke(eventPayload: Emitter.Event<JSONObject>) {
        eventPayload.data?.let {
            transact.dispatchPayload(payload = it)
        }
    }
}
