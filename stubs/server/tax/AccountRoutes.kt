// Stand-in for the tax backend's account API (part of TaxBackendService, not the service): tokens
// and session, the user's data, the mobile configuration, device info, the Block Care id,
// transaction tasks, the customer flags, the dashboard's files and pod icons, feedback and document downloads.
// It keeps the users that web-users names. Its state is in the documents account-session (the live
// session tokens, the auth codes, refresh and peek tokens it gave, and in owners the user each was
// given to), account-user (each user's data as name/value pairs, by sign-in name),
// account-config (the mobile configuration), account-customer (the customer flags), account-files
// (the dashboard's files by name) and account-received (the device infos, transaction tasks and
// feedback it was sent); each starts from its data file under stubs/server/tax/data.
package server.tax

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

private const val API = "/fentafen/api/v1"
private val gson = Gson()

internal fun TaxBackendService.registerAccount() {
    // --- tokens and session ---------------------------------------------------------------
    // Signing in with a refresh token: Authorize?token=<refresh token> gives an auth code, which
    // the login page takes in place of the password.
    route("POST", "$API/Authorize") { call, _ ->
        val session = load("account-session")
        if (!session.has("refreshTokens", call.query["token"])) return@route unauthorized()
        val code = session.issue("authCodes", "ac", session.owner(call.query["token"]))
        keep("account-session", session)
        json(200, JsonObject().apply {
            addProperty("AuthCode", code)
            add("hasEULAPrompt", session.get("hasEULAPrompt"))
        })
    }
    // A refresh token, for an auth code this service or its login page gave (used once), or for
    // the caller's live session.
    route("POST", "$API/RefreshToken") { call, _ ->
        val session = load("account-session")
        val authCode = call.query["authCode"]
        val owner = session.owner(authCode ?: cookie(call))
        val allowed = if (authCode != null) session.take("authCodes", authCode) else session.has("sessions", cookie(call))
        if (!allowed) return@route unauthorized()
        val token = session.issue("refreshTokens", "rt", owner)
        keep("account-session", session)
        json(200, gson.toJsonTree(token))
    }
    // Checking a refresh token: true and a new session cookie when the token is kept.
    route("POST", "$API/AuthorizeToken") { call, _ ->
        val session = load("account-session")
        if (!session.has("refreshTokens", call.query["refreshToken"])) return@route json(200, gson.toJsonTree(false))
        val token = session.issue("sessions", "s", session.owner(call.query["refreshToken"]))
        keep("account-session", session)
        json(200, gson.toJsonTree(true), token)
    }
    // A peek token lets Quick Look read the e-file status without a session.
    route("POST", "$API/PeekToken") { call, _ ->
        val session = load("account-session")
        if (!session.has("sessions", cookie(call))) return@route unauthorized()
        val token = session.issue("peekTokens", "pk", session.owner(cookie(call)))
        keep("account-session", session)
        json(200, gson.toJsonTree(token))
    }
    // Checking a peek token: "true" when the service no longer keeps it, so the app drops it.
    route("GET", "$API/PeekToken/([^/]+)") { _, match ->
        json(200, gson.toJsonTree((!load("account-session").has("peekTokens", match.groupValues[1])).toString()))
    }
    route("GET", "$API/Session") { call, _ ->
        val cookie = cookie(call)
        if (!load("account-session").has("sessions", cookie)) unauthorized()
        else json(200, JsonObject().apply { addProperty("Active", true) }, cookie)
    }

    // --- the user's data ---------------------------------------------------------------------
    route("GET", "$API/UserData") { call, _ ->
        val cookie = cookie(call)
        if (!load("account-session").has("sessions", cookie)) unauthorized()
        else json(200, userOf(cookie), cookie)
    }
    // The Block Care id is the user's wizard id, sent as plain text.
    route("GET", "$API/BlockCareId") { call, _ ->
        val cookie = cookie(call)
        if (!load("account-session").has("sessions", cookie)) unauthorized()
        else TaxBackendService.Answer(200, (userOf(cookie).get("WizardId")?.asString ?: "").toByteArray(),
            "text/plain", mapOf("Set-Cookie" to "TCOAUTH=$cookie; path=/"))
    }
    route("GET", "$API/ServiceResponse") { call, _ ->
        val user = userOf(cookie(call))
        json(200, JsonObject().apply {
            addProperty("Success", user.size() > 0)
            addProperty("Message", user.get("UserGUID")?.asString)
        })
    }

    // --- mobile configuration and the customer's flags ---------------------------------------
    route("GET", "$API/MobileConfig") { _, _ -> json(200, load("account-config")) }
    // a dashboard pod's icon, by the pod's iconName: the data file content-<name>.png
    route("GET", "/fentafen/api/mobile/content/([\\w.-]+)") { _, match -> image("content-${match.groupValues[1]}.png") }
    route("GET", "/fentafen/api/customer/(sfPreChatUserData|showInterstitialPage|tisWfasBundleStatus|show\\w*PreChatOffshoreConsent)") { call, match ->
        val value = load("account-customer").get(match.groupValues[1]) ?: return@route notFound(call.path)
        // the flags are answered as JSON values, the texts as they are
        if (value.isJsonPrimitive && value.asJsonPrimitive.isString)
            TaxBackendService.Answer(200, value.asString.toByteArray(), "text/plain")
        else json(200, value)
    }

    // --- the dashboard's files (dynamic pods, product names) ---------------------------------
    route("GET", "$API/(DynamicPods|ProductInfo)/([^/]+)") { call, match ->
        val file = load("account-files").get(match.groupValues[2]) ?: return@route notFound(call.path)
        json(200, file)
    }

    // --- what the app sends: device info, transaction tasks, feedback -------------------------
    route("POST", "$API/DeviceInfo") { call, _ ->
        val cookie = cookie(call)
        received("deviceInfos", JsonParser.parseString(call.text))
        json(200, JsonObject().apply { addProperty("Success", true) },
            cookie.takeIf { load("account-session").has("sessions", it) })
    }
    route("POST", "$API/TransactionTask") { call, _ ->
        val taskId = call.query["taskId"].orEmpty()
        if (!load("account-session").has("sessions", cookie(call))) return@route unauthorized()
        if (taskId.isEmpty()) {
            return@route json(400, JsonObject().apply { addProperty("m_FIErrorMessage", "No transaction task was given") })
        }
        received("transactionTasks", JsonObject().apply {
            addProperty("taskId", taskId)
            addProperty("isAtomic", call.query["isAtomic"].toBoolean())
        })
        json(200, JsonObject().apply {
            addProperty("Success", true)
            addProperty("Message", taskId)
        })
    }
    route("POST", "$API/Feedback") { call, _ ->
        val feedback = JsonParser.parseString(call.text).asJsonObject
        if (feedback.get("UserComment")?.asString.isNullOrBlank()) return@route json(400, JsonObject().apply {
            addProperty("Success", false)
            addProperty("Message", "Empty feedback")
        })
        received("feedback", feedback)
        json(200, JsonObject().apply { addProperty("Success", true) })
    }

    // --- downloads: the return's PDF, made from the user's data ------------------------------
    route("GET", "$API/Documents/[^/]+|.*/DisplayReturnPdf\\.hrbx") { call, _ ->
        if (!load("account-session").has("sessions", cookie(call))) return@route unauthorized()
        TaxBackendService.Answer(200, returnPdf(userOf(cookie(call))), "application/pdf")
    }
}

/** The kept document [name] as a JSON object (empty when there is none). */
internal fun TaxBackendService.load(name: String): JsonObject =
    document(name)?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()

private fun TaxBackendService.keep(name: String, value: JsonElement) {
    store[name] = gson.toJson(value)
}

/** Adds [value] to the list [list] of the kept document account-received. */
private fun TaxBackendService.received(list: String, value: JsonElement) = synchronized(this) {
    val received = load("account-received")
    (received.getAsJsonArray(list) ?: JsonArray().also { received.add(list, it) }).add(value)
    keep("account-received", received)
}

internal fun JsonObject.has(list: String, value: String?): Boolean =
    value != null && getAsJsonArray(list)?.any { it.asString == value } == true

/** Removes [value] from [list]: a one-time code. */
internal fun JsonObject.take(list: String, value: String): Boolean =
    getAsJsonArray(list)?.let { array -> array.firstOrNull { it.asString == value }?.let { array.remove(it) } } == true

/** A new token of kind [prefix], added to [list]; with [owner], kept as given to that user. */
internal fun JsonObject.issue(list: String, prefix: String, owner: String? = null): String {
    val token = "$prefix-" + UUID.randomUUID().toString().replace("-", "")
    (getAsJsonArray(list) ?: JsonArray().also { add(list, it) }).add(token)
    if (owner != null) (getAsJsonObject("owners") ?: JsonObject().also { add("owners", it) }).addProperty(token, owner)
    return token
}

/** The user a token of account-session was given to, if it says. */
internal fun JsonObject.owner(token: String?): String? = token?.let { getAsJsonObject("owners")?.get(it)?.asString }

/** The data of the user [token] was given to; a token kept without an owner is the first user's. */
internal fun TaxBackendService.userOf(token: String?): JsonObject {
    val users = load("account-user")
    val name = load("account-session").owner(token) ?: users.keySet().firstOrNull()
    return name?.let { users.getAsJsonObject(it) } ?: JsonObject()
}

/** The session token the call carries in its TCOAUTH cookie. */
internal fun cookie(call: TaxBackendService.Call): String? = call.headers["cookie"]?.split(';')
    ?.map { it.trim() }?.firstOrNull { it.startsWith("TCOAUTH=") }?.substringAfter('=')

/** A JSON answer; with [session], it renews that session's cookie. */
private fun json(status: Int, body: JsonElement, session: String? = null) = TaxBackendService.Answer(
    status, gson.toJson(body).toByteArray(), "application/json",
    if (session != null) mapOf("Set-Cookie" to "TCOAUTH=$session; path=/") else emptyMap())

internal fun unauthorized() = TaxBackendService.Answer(401, """{"Success":false,"Message":"No session"}""")

internal fun notFound(path: String) = TaxBackendService.Answer(404, """{"status":"not found","path":"$path"}""")

/** A one-page PDF listing the user's name and return status. */
private fun returnPdf(user: JsonObject): ByteArray {
    val lines = listOf("FirstName", "FedEfileStatus", "UserGUID").map { "$it: ${user.get(it)?.asString.orEmpty()}" }
    val text = lines.mapIndexed { i, line -> "BT /F1 12 Tf 72 ${720 - 16 * i} Td (${line.replace("(", "").replace(")", "")}) Tj ET" }
        .joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray()
}
