// Stand-in for the live agent chat service the Salesforce chat SDK talks to, which can't be had
// here; it is not the service. It listens on the loopback address only. Visitors' chat requests
// wait in one queue, their positions computed from the requests it holds; an agent side (accept,
// reply, end, the visitor's messages and files) is driven in-process, e.g. by a test. The chat
// client stand-in reaches it through the system property ChatClient.SERVER_URL_PROPERTY.
//
// Visitor API (JSON): POST /chat/request -> {"id"}; GET /chat/poll?id= -> {"events": [...]}
// (queue {position}, joined {name}, message {text}, ended); POST /chat/message?id= {"text"};
// POST /chat/file?id= (the file's bytes, of its Content-Type); POST /chat/end?id=. Unknown sessions
// get 404, messages and files outside a connected chat 409.
package server.chat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID

class LiveAgentService : AutoCloseable {
    private class Session(val id: String) {
        var agent: String? = null
        var ended = false
        var reportedPosition = 0
        val events = mutableListOf<Map<String, Any>>()
        val visitorMessages = mutableListOf<String>()
        val visitorFiles = mutableListOf<VisitorFile>()
    }

    /** A file the visitor sent: its MIME type and bytes. */
    class VisitorFile(val type: String, val data: ByteArray)

    private val gson = Gson()
    private val lock = Object()
    private val sessions = mutableMapOf<String, Session>()
    private val queue = mutableListOf<Session>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The service's origin, http://<loopback address>:<port>. */
    val url: String = URI("http", null, server.address.address.hostAddress, server.address.port, null, null, null).toString()

    init {
        server.createContext("/chat/") { exchange ->
            val (status, body) = try {
                synchronized(lock) { handle(exchange) }
            } catch (e: RuntimeException) {
                400 to mapOf("error" to e.toString())
            }
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange): Pair<Int, Any> {
        val action = exchange.requestURI.path.removePrefix("/chat/")
        if (action == "request") {
            val session = Session(UUID.randomUUID().toString())
            sessions[session.id] = session
            queue.add(session)
            return 200 to mapOf("id" to session.id)
        }
        val id = exchange.requestURI.rawQuery?.removePrefix("id=")
        val session = sessions[id] ?: return 404 to mapOf("error" to "no such session")
        return when (action) {
            "poll" -> {
                val position = queue.indexOf(session) + 1
                if (position > 0 && position != session.reportedPosition) {
                    session.reportedPosition = position
                    session.events.add(mapOf("type" to "queue", "position" to position))
                }
                val events = session.events.toList()
                session.events.clear()
                200 to mapOf("events" to events)
            }
            "message" -> {
                if (session.agent == null || session.ended) return 409 to mapOf("error" to "not connected")
                val text = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java).get("text").asString
                session.visitorMessages.add(text)
                200 to emptyMap<String, Any>()
            }
            "file" -> {
                if (session.agent == null || session.ended) return 409 to mapOf("error" to "not connected")
                val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
                session.visitorFiles.add(VisitorFile(type, exchange.requestBody.readBytes()))
                200 to emptyMap<String, Any>()
            }
            "end" -> {
                end(session)
                200 to emptyMap<String, Any>()
            }
            else -> 404 to mapOf("error" to "unknown action")
        }
    }

    private fun end(session: Session) {
        queue.remove(session)
        if (!session.ended) {
            session.ended = true
            session.events.add(mapOf("type" to "ended"))
        }
    }

    /** Agent side: takes the request at the head of the queue and joins it; null when none waits. */
    fun accept(agentName: String): String? = synchronized(lock) {
        val session = queue.removeFirstOrNull() ?: return null
        session.agent = agentName
        session.events.add(mapOf("type" to "joined", "name" to agentName))
        session.id
    }

    /** Agent side: sends a message to the visitor of a chat the agent joined. */
    fun reply(id: String, text: String) = synchronized(lock) {
        val session = sessions.getValue(id)
        check(session.agent != null && !session.ended) { "not connected" }
        session.events.add(mapOf("type" to "message", "text" to text))
    }

    /** Agent side: ends a chat, waiting or joined. */
    fun end(id: String) = synchronized(lock) { end(sessions.getValue(id)) }

    /** Agent side: what the visitor sent in a chat, in order. */
    fun visitorMessages(id: String): List<String> = synchronized(lock) { sessions.getValue(id).visitorMessages.toList() }

    /** Agent side: the files the visitor sent in a chat, in order. */
    fun visitorFiles(id: String): List<VisitorFile> = synchronized(lock) { sessions.getValue(id).visitorFiles.toList() }

    /** Ids of the requests waiting, head first. */
    fun waiting(): List<String> = synchronized(lock) { queue.map { it.id } }
}
