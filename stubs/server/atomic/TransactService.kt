// Stand-in for Atomic's Transact web service, which can't be had here; it is not the service. It
// listens on the loopback address only and serves what the SDK's callers fetch: the session page
// of /initialize/<token>, built from the token's decoded payload, and a small sign-in site
// (/login, /accounts) for the automation hand-offs to drive. Config.Environment.LOCAL points at
// it through the system property Transact.LOCAL_URL_PROPERTY.
package server.atomic

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Base64

class TransactService : AutoCloseable {
    private class Reply(val status: Int, val type: String, val body: String, val headers: Map<String, String> = emptyMap())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The service's origin, http://<loopback address>:<port>. */
    val url: String = URI("http", null, server.address.address.hostAddress, server.address.port, null, null, null).toString()

    init {
        server.createContext("/initialize/") { it.respond(initialize(it.requestURI.rawPath.removePrefix("/initialize/"))) }
        server.createContext("/login") { it.respond(if (it.requestMethod == "POST") signIn(it) else loginPage()) }
        server.createContext("/accounts") { it.respond(accounts(it)) }
        server.start()
    }

    override fun close() = server.stop(0)

    /** The session page: the decoded token as the page's session, and a button that closes it. */
    private fun initialize(token: String): Reply {
        val session = decode(token) ?: return Reply(400, "text/plain", "invalid token\n")
        val dark = session["theme"]?.jsonObject?.get("dark")?.jsonPrimitive?.booleanOrNull == true
        return Reply(200, "text/html; charset=utf-8", """
            <!doctype html><html><head><title>Transact</title></head>
            <body class="${if (dark) "dark" else "light"}"><button id="close">Close</button>
            <script id="session" type="application/json">${session.toString().replace("</", "<\\/")}</script>
            <script>
              const post = (name, payload) => TransactEvents.postMessage(JSON.stringify({ name, payload }));
              document.getElementById('close').onclick = () => post('atomic-transact-close', {});
            </script></body></html>
            """.trimIndent())
    }

    /** The payload of an unsecured JWT (base64url header.payload.signature), or null. */
    private fun decode(token: String): JsonObject? = try {
        val parts = token.split('.').map { String(Base64.getUrlDecoder().decode(it)) }
        parts.takeIf { it.size == 3 && Json.parseToJsonElement(it[0]).jsonObject["alg"] != null }
            ?.let { Json.parseToJsonElement(it[1]).jsonObject }
    } catch (e: IllegalArgumentException) {
        null
    }

    private fun loginPage() = Reply(200, "text/html; charset=utf-8",
        "<html><head><title>Sign in</title></head><body><form method=\"post\">" +
            "<input name=\"user\"><button>Sign in</button></form></body></html>",
        mapOf("Content-Security-Policy" to "default-src 'self'"))

    /** A form post with a user signs that user in: a session cookie, and on to /accounts. */
    private fun signIn(exchange: HttpExchange): Reply {
        val form = exchange.requestBody.readBytes().decodeToString().split('&')
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
        val user = form["user"].orEmpty().ifBlank { return Reply(400, "text/plain", "user required\n") }
        return Reply(302, "text/plain", "", mapOf(
            "Location" to "/accounts",
            "Set-Cookie" to "session=${URLEncoder.encode(user, "UTF-8")}; Path=/"))
    }

    private fun accounts(exchange: HttpExchange): Reply {
        val session = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
            .map { it.trim() }.firstOrNull { it.startsWith("session=") }?.substringAfter('=')
            ?: return Reply(401, "text/plain", "sign in first\n")
        return Reply(200, "application/json", "{\"user\":${JsonPrimitive(URLDecoder.decode(session, "UTF-8"))}}")
    }

    private fun HttpExchange.respond(reply: Reply) {
        val bytes = reply.body.toByteArray()
        responseHeaders.add("Content-Type", reply.type)
        reply.headers.forEach { (name, value) -> responseHeaders.add(name, value) }
        sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}

/** Runs the stand-in until the process is ended, printing its URL. */
fun main() = println(TransactService().url)
