// Stand-in for the tax backend's e-file status API (part of TaxBackendService, not the service).
// It answers the signed-in user's returns (the session in the TCOAUTH cookie) and Quick Look's
// (a peek token in the path) from the document efile-statuses: per user (UserGUID) and tax year,
// the federal, state and extension statuses, first read from data/efile-statuses.json. The live
// sessions and peek tokens are those the account routes keep in account-session; the user and
// the year are the UserGUID of the user the token was given to (account-user) and account-config's
// TaxYear (without those documents, the first user kept and his latest year). A user with no
// return kept gets empty lists.
package server.tax

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal fun TaxBackendService.registerEFile() {
    val api = "/fentafen/api/v1/EfileStatuses"
    route("GET", api) { call, _ ->
        if (load("account-session").has("sessions", cookie(call))) efileStatuses(cookie(call)) else unauthorized()
    }
    route("GET", "$api/([^/]+)") { _, match ->
        if (load("account-session").has("peekTokens", match.groupValues[1])) efileStatuses(match.groupValues[1]) else unauthorized()
    }
}

/** The statuses of [token]'s user for the current tax year. */
private fun TaxBackendService.efileStatuses(token: String?): TaxBackendService.Answer {
    val returns = load("efile-statuses")
    val user = userOf(token).get("UserGUID")?.asString ?: returns.keySet().firstOrNull()
    val years = user?.let { returns.getAsJsonObject(it) } ?: JsonObject()
    val year = load("account-config").get("TaxYear")?.asString ?: years.keySet().maxOrNull()
    val statuses = year?.let { years.getAsJsonObject(it) } ?: JsonObject()
    val answer = JsonObject()
    answer.addProperty("IsRetail", statuses.get("IsRetail")?.asBoolean ?: false)
    for (list in listOf("FederalStatuses", "StateStatuses", "ExtensionStatuses")) {
        answer.add(list, statuses.getAsJsonArray(list) ?: JsonArray())
    }
    return TaxBackendService.Answer(200, answer.toString())
}
