package automation

import financial.atomic.muppet.Page
import financial.atomic.transact.Transact
import org.json.JSONObject

/**
 * Runs an evaluate-on-device script on the automation page. The script (payload.script) runs
 * inside an async function, as Auth's evaluator script does, so it may await or return a promise.
 * Its result goes back through the page's "TransactEvents" dispatcher as EVALUATE_RESPONSE
 * `{id, type, payload: {result}}`, with the caller's id; a script that throws answers with
 * `{err: {message}}` as its payload, as Request does.
 */
object EvaluationHandler {
    suspend fun evaluate(page: Page, params: JSONObject) {
        val script = params.getJSONObject("payload").getString("script")
        val name = JSONObject.quote(Transact.EventType.EVALUATE_RESPONSE.value)
        val id = JSONObject.quote(params.getString("id"))

        page.evaluate(
            """
            (() => {
                const respond = (payload) => TransactEvents.postMessage(JSON.stringify({
                    name: $name,
                    payload: { id: $id, type: $name, payload: payload }
                }));
                (async () => { $script })()
                    .then((result) => respond({ result: result }))
                    .catch((e) => respond({ err: { message: String(e && e.message || e) } }));
            })()
            """
        )
    }
}
