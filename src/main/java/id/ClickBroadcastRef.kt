/*
 * Suspending callable that forwards every event it receives, unchanged, to Transact's broadcast.
 */
package id

import financial.atomic.muppet.Emitter
import financial.atomic.transact.Transact
import org.json.JSONObject

class ClickBroadcastRef(val transact: Transact) {
    suspend operator fun invoke(event: Emitter.Event<JSONObject>) {
        transact.sendBroadcastEvent(event)
    }
}
