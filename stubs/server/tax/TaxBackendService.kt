// Stand-in for the tax backend (the app's REST API, its login and web hosts), which can't be had
// here; it is not the service. It listens on the loopback address only. Each part of the API adds
// its routes (see the register* calls below); a route answers from what the service keeps: the
// documents in `store`, first read from the data files under stubs/server/tax/data and then
// changed by the calls it is sent, and the pictures kept there as PNG files. Every call is kept
// in `calls`. The system property taxapp.server.url (ServerConfig.SERVER_URL_PROPERTY) points
// the app at it.
package server.tax

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TaxBackendService(private val dataDir: File = File("stubs/server/tax/data")) : AutoCloseable {
    /** One request as it came: method, path, decoded query, headers (lower-case names) and body. */
    class Call(val method: String, val path: String, val query: Map<String, String>,
               val headers: Map<String, String>, val body: ByteArray) {
        val text: String get() = String(body)
    }

    /** An answer: status, body, its content type and any further headers (such as Set-Cookie). */
    class Answer(val status: Int, val body: ByteArray, val contentType: String = "application/json",
                 val headers: Map<String, String> = emptyMap()) {
        constructor(status: Int, json: String) : this(status, json.toByteArray())
    }

    private class Route(val method: String, val path: Regex, val handle: (Call, MatchResult) -> Answer)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = CopyOnWriteArrayList<Route>()

    val url: String = URI("http", null, server.address.address.hostAddress, server.address.port, null, null, null).toString()
    val calls = CopyOnWriteArrayList<Call>()

    /** The documents the service keeps, by name (a data file's name without .json). */
    val store = ConcurrentHashMap<String, String>()

    /** HTTP status to answer to each path prefix instead of handling the request (a failing server). */
    val failures = ConcurrentHashMap<String, Int>()

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        // each part of the API's routes
        registerAccount()
        registerMessages()
        registerOcr()
        registerEFile()
        registerNews()
        registerWeb()
        server.start()
    }

    /** Adds a route: [method] and a regular expression matched against the whole path. */
    fun route(method: String, path: String, handle: (Call, MatchResult) -> Answer) {
        routes += Route(method, Regex(path), handle)
    }

    /** The kept document [name], read from its data file the first time; null when there is none. */
    fun document(name: String): String? = store[name] ?: dataFile("$name.json")
        ?.readText()?.also { store.putIfAbsent(name, it) }

    /** The picture kept as the data file [name] (a PNG), or 404 when there is none. */
    fun image(name: String): Answer =
        dataFile(name)?.let { Answer(200, it.readBytes(), "image/png") } ?: notFound(name)

    /** The data file [name] in the service's data folder, if there is one. */
    internal fun dataFile(name: String): File? = File(dataDir, name).takeIf { it.isFile }

    /** The calls made to paths matching [path]. */
    fun callsTo(path: String): List<Call> = calls.filter { Regex(path).matches(it.path) }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val call = Call(exchange.requestMethod, path, query(exchange.requestURI.rawQuery),
            exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") },
            exchange.requestBody.readBytes())
        calls += call
        val failure = failures.entries.firstOrNull { path.startsWith(it.key) }?.value
        val answer = when {
            failure != null -> Answer(failure, """{"status":"error","code":$failure}""")
            else -> routes.firstNotNullOfOrNull { route ->
                route.path.matchEntire(path)?.takeIf { route.method == call.method }?.let { route.handle(call, it) }
            } ?: Answer(404, """{"status":"not found","path":"$path"}""")
        }
        exchange.responseHeaders.add("Content-Type", answer.contentType)
        answer.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(answer.status, if (answer.body.isEmpty()) -1 else answer.body.size.toLong())
        if (answer.body.isNotEmpty()) exchange.responseBody.write(answer.body)
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
}

/** Runs the stand-in alone and prints its URL. */
fun main() {
    val service = TaxBackendService()
    println(service.url)
}
