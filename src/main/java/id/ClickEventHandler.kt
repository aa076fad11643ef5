/*
 * Reacts to named click events and then broadcasts them. Starting authentication makes the browser
 * view non-navigable. Continuing from the welcome page clears the page history after the next
 * finished event. Every event, whether or not it matched a name, is passed to sendBroadcastEvent
 * afterwards.
 */
package id

import financial.atomic.browser.NavigableBrowserView
import financial.atomic.muppet.Emitter
import financial.atomic.muppet.Page
import financial.atomic.transact.Transact
import org.json.JSONObject

class ClickEventHandler(private val transact: Transact) {

    suspend operator fun invoke(eventPayload: Emitter.Event<JSONObject>) {
        // A missing name or null data matches neither branch and only reaches the broadcast.
        when (eventPayload.data?.optString("name")) {
            "Clicked Button To Start Authentication" -> {
                (transact.page.getView() as NavigableBrowserView).navigable = false
            }
            "Clicked Continue From Welcome Page" -> {
                // Clear the page history once the page reports the finished event
                transact.page.once(Page.EventType.finished) {
                    transact.page.clearHistory()
                }
            }
        }

        transact.sendBroadcastEvent(eventPayload)
    }
}
