// Stand-in for the tax backend's e-file status API (part of TaxBackendService, not the service).
// It answers the signed-in user's returns (the session in the TCOAUTH cookie) and Quick Look's
// (a peek token in the path) from the document efile-statuses: per user (UserGUID) and tax year,
// the federal, state and extension statuses, first read from data/efile-statuses.json. The live
// sessions and peek tokens are those the account routes keep in account-session; the user and
// the year are account-user's UserGUID and account-config's TaxYear (without those documents, the
// first user kept and his latest year). A user with no return kept gets empty lists.
package server.tax

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal fun TaxBackendService.registerEFile() {
    val api = "/fentafen/api/v1/EfileStatuses"
    route("GET", api) { call, _ ->
        if (kept("account-session", "sessions", sessionCookie(call))) efileStatuses() else noSession()
    }
    route("GET", "$api/([^/]+)") { _, match ->
        if (kept("account-session", "peekTokens", match.groupValues[1])) efileStatuses() else noSession()
    }
}

/** The current user's statuses for the current tax year. */
private fun TaxBackendService.efileStatuses(): TaxBackendService.Answer {
    val returns = jsonDocument("efile-statuses")
    val user = jsonDocument("account-user").get("UserGUID")?.asString ?: returns.keySet().firstOrNull()
    val years = user?.let { returns.getAsJsonObject(it) } ?: JsonObject()
    val year = jsonDocument("account-config").get("TaxYear")?.asString ?: years.keySet().maxOrNull()
    val statuses = year?.let { years.getAsJsonObject(it) } ?: JsonObject()
    val answer = JsonObject()
    answer.addProperty("IsRetail", statuses.get("IsRetail")?.asBoolean ?: false)
    for (list in listOf("FederalStatuses", "StateStatuses", "ExtensionStatuses")) {
        answer.add(list, statuses.getAsJsonArray(list) ?: JsonArray())
    }
    return TaxBackendService.Answer(200, answer.toString())
}

private fun TaxBackendService.jsonDocument(name: String): JsonObject =
    document(name)?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()

/** Whether the kept document [name] lists [value] in its array [list]. */
private fun TaxBackendService.kept(name: String, list: String, value: String?): Boolean =
    value != null && jsonDocument(name).getAsJsonArray(list)?.any { it.asString == value } == true

private fun sessionCookie(call: TaxBackendService.Call): String? = call.headers["cookie"]?.split(';')
    ?.map { it.trim() }?.firstOrNull { it.startsWith("TCOAUTH=") }?.substringAfter('=')

private fun noSession() = TaxBackendService.Answer(401, """{"Success":false,"Message":"No session"}""")
