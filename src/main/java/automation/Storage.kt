/*
 * Reads and writes values by key through the transact interaction handler, emitting the read
 * result as a storage-response event.
 */
package automation

import financial.atomic.transact.Transact
import org.json.JSONException
import org.json.JSONObject

suspend fun storageGet(transact: Transact, params: JSONObject) {
	val key = params.getString("key")
	val rawValue = transact.getInteractionHandler().get(key)
	val value = try {
		// A null value becomes an empty string, which fails to parse; the catch yields null, and
		// put then omits the value key.
		JSONObject(rawValue ?: "")
	} catch (e: JSONException) {
		rawValue
	}
	transact.emitEnum(
		Transact.EventType.STORAGE_RESPONSE,
		JSONObject()
			.put("key", key)
			.put("value", value)
	)
}

suspend fun storageSet(transact: Transact, params: JSONObject) {
	val key = params.getString("key")
	val value = try {
		params.getJSONObject("value").toString()
	} catch (e: JSONException) {
		params.getString("value")
	}

	transact.getInteractionHandler().set(key, value)
}
