/*
 * Sends an HTTP request through the page using the payload's url, method, headers, body and
 * redirect setting. It then emits a network-response event under the request id, carrying the
 * result or an error message. The page's user agent is first set from the argument, then from the
 * headers.
 */
package automation

import financial.atomic.muppet.Page
import financial.atomic.transact.Transact
import org.json.JSONObject

suspend fun request(automation: Automation, page: Page, params: JSONObject, userAgent: String? = null) {
	val input = params.getJSONObject("payload")

	val url = input.getString("url")
	val method = input.optString("method")
	val headers = input.optJSONObject("headers")
	// A JSON object body is serialized to text; otherwise the raw string is used, and optString
	// gives an empty string when it is absent.
	val body = input.optJSONObject("data")?.toString() ?: input.optString("data")
	val followRedirects = input.optBoolean("followRedirects", true)

	if (userAgent != null) {
		page.setUserAgent(userAgent)
	}

	// Runs after the argument is applied, so a User-Agent header overrides it.
	if (headers != null) {
		// optString returns "" for a missing key, so fall back to the lower-case header name on empty
		val userAgent = headers.optString("User-Agent").ifEmpty { headers.optString("user-agent") }
		if (!userAgent.isNullOrEmpty()) {
			page.setUserAgent(userAgent)
		}
	}

	val requestHeaders = mutableMapOf<String, String>()

	if (headers != null) {
		val keys = headers.keys()
		if (keys != null) {
			while (keys.hasNext()) {
				val key = keys.next()
				requestHeaders[key] = headers.getString(key)
			}
		}
	}

	// Request failures become a payload with an err message, so the caller still gets a response
	// event.
	val response: JSONObject = try {
		page.request(method, url, body, requestHeaders, followRedirects)
	} catch (e: Exception) {
		JSONObject()
			.put("err", JSONObject()
				.put("message", e.message))
	}

	automation.transact.emitEnum(
		Transact.EventType.NATIVE_NETWORK_RESPONSE,
		JSONObject()
			.put("id", params.getString("id"))
			.put("type", Transact.EventType.NATIVE_NETWORK_RESPONSE.value)
			.put("payload", response)
	)
}
