// Stand-in for the feature-flag service the LaunchDarkly client asks, which can't be had here; it is
// not that service. It listens on the loopback address only and keeps flags per environment (the
// client's mobile key): GET /flags/<mobile key> answers that environment's flags as one JSON object.
// The system property launchdarkly.flags.url points the LaunchDarkly stand-in (stubs/com/launchdarkly)
// at it.
package server.flags

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class FlagService : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String = URI("http", null, server.address.address.hostAddress, server.address.port, null, null, null).toString()

    /** Flags per environment (mobile key): flag key to value (Boolean, String or number). */
    val environments = ConcurrentHashMap<String, MutableMap<String, Any>>()

    /** The environments asked for, in order. */
    val requests = CopyOnWriteArrayList<String>()

    fun flags(mobileKey: String): MutableMap<String, Any> = environments.getOrPut(mobileKey) { ConcurrentHashMap() }

    init {
        server.createContext("/flags/") { exchange ->
            val key = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/flags/"), "UTF-8")
            requests += key
            val bytes = JSONObject(environments[key].orEmpty()).toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
