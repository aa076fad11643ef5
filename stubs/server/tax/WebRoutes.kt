// Stand-in for the tax backend's web side (part of TaxBackendService, not the service): the login
// page and its form, and the documents a signed-in page downloads. The users it knows are in the document web-users (name to
// password), the documents in the data files web-doc-<name> of the service's data folder; a sign-in adds a session and a
// one-time auth code, both kept as the user's, to the document account-session, which the account routes read too.
package server.tax

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.URLDecoder

private val gson = Gson()

internal fun TaxBackendService.registerWeb() {
    // The login page; the app appends TaxYear, hrbuid and, with biometric sign-in on, lp=si.
    route("GET", "/taxapp/login/LoginRegistration\\.hrbx") { _, _ ->
        TaxBackendService.Answer(200, dataFile("web-login.html")?.readBytes() ?: ByteArray(0), "text/html")
    }
    // The login form: a known user and password, or an auth code that Authorize gave (the quick sign-in's
    // refreshToken field, used once), give a session cookie and the auth code that the page hands to the app
    // (login-success-event-call). A refused sign-in goes back to the login page with action=MSG_LoginFailed and the
    // message for the app to show.
    route("POST", "/taxapp/login/LoginRegistration\\.hrbx") { call, _ ->
        val form = call.text.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val users = load("web-users")
        val password = form["username"]?.let { users.get(it) }?.asString
        synchronized(this) {
            val session = load("account-session")
            // an auth code's user is the one it was given to
            val codeOwner = form["refreshToken"]?.let { session.owner(it) }
            val codeTaken = form["refreshToken"]?.let { session.take("authCodes", it) } == true
            if (!codeTaken && (password == null || password != form["password"])) {
                return@route TaxBackendService.Answer(302, ByteArray(0), "text/html", mapOf("Location" to
                    "LoginRegistration.hrbx?action=MSG_LoginFailed&header=Sign%20in%20failed" +
                    "&message=The%20username%20or%20password%20is%20not%20correct."))
            }
            val user = if (codeTaken) codeOwner else form["username"]
            val token = session.issue("sessions", "s", user)
            val code = session.issue("authCodes", "ac", user)
            store["account-session"] = gson.toJson(session)
            TaxBackendService.Answer(200, gson.toJson(JsonObject().apply { addProperty("authCode", code) }).toByteArray(),
                "application/json", mapOf("Set-Cookie" to "TCOAUTH=$token; path=/"))
        }
    }
    // A document of the signed-in user, as the page offers it for download (…pdf?Download=Yes).
    route("GET", "/taxapp/documents/([\\w.-]+\\.pdf)") { call, match ->
        val file = dataFile("web-doc-" + match.groupValues[1])
        when {
            !load("account-session").has("sessions", cookie(call)) -> unauthorized()
            file == null -> notFound(call.path)
            else -> TaxBackendService.Answer(200, file.readBytes(), "application/pdf")
        }
    }
}
