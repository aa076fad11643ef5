/*
 * Loads the payload's URL in the page and, when the page reports finished, emits a
 * navigate-finished event echoing the request id.
 */
package automation

import financial.atomic.muppet.Page
import financial.atomic.transact.Transact
import org.json.JSONObject

suspend fun navigate(automation: Automation, page: Page, params: JSONObject) {
	val input = params.getJSONObject("payload")

	val url = input.getString("url")
	val options = input.optJSONObject("options")
	options?.optInt("timeout")

	// Registered before goto, so the listener is in place when this load ends.
	page.once(Page.EventType.finished) {
		automation.transact.emitEnum(
			Transact.EventType.NATIVE_NAVIGATE_FINISHED,
			JSONObject()
				.put("id", params.getString("id"))
				.put("type", Transact.EventType.NATIVE_NAVIGATE_FINISHED.value)
				.put("payload", JSONObject())
		)
	}

	page.goto(url)
}
