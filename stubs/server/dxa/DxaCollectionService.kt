// Stand-in for DXA's collection server and video proxy, which can't be had here; it is not the
// service. It listens on the loopback address only, answers the SDK's config request with the
// configuration it was given (by default the shipped stubs/server/dxa/app-session.json), and keeps
// every screen upload (query and JSON body) and every video upload (its form fields and frames)
// it receives. The system properties dxa.collection.url and dxa.video.url point the SDK at it.
package server.dxa

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class DxaCollectionService(
    /** The configuration answered to app.session. */
    @Volatile var config: String = File("stubs/server/dxa/app-session.json").readText(),
) : AutoCloseable {
    /** One screen upload: the query of POST /asset and its body (the screen's collections). */
    data class Asset(val query: Map<String, String>, val body: String)

    /** One video upload: the form fields of POST /api/video/create and its frames (file name to bytes). */
    data class Video(val fields: Map<String, String>, val frames: Map<String, ByteArray>)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String = URI("http", null, server.address.address.hostAddress, server.address.port, null, null, null).toString()
    val configRequests = CopyOnWriteArrayList<String>()
    val assets = CopyOnWriteArrayList<Asset>()
    val videos = CopyOnWriteArrayList<Video>()
    val retentions = CopyOnWriteArrayList<String>()

    /** HTTP status to answer to each path prefix instead of handling the request (a failing server). */
    val failures = java.util.concurrent.ConcurrentHashMap<String, Int>()

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.rawPath
            val body = exchange.requestBody.readBytes()
            val failure = failures.entries.firstOrNull { path.startsWith(it.key) }?.value
            when {
                failure != null -> exchange.reply(failure, """{"status":"error"}""")
                path.startsWith("/i/") && path.endsWith("/app.session") -> {
                    configRequests += path
                    exchange.reply(200, config)
                }
                path == "/asset/" -> {
                    assets += Asset(query(exchange.requestURI.rawQuery), String(body))
                    exchange.reply(200, """{"status":"stored ${assets.size}"}""")
                }
                path == "/api/video/create" -> {
                    val video = multipart(exchange, body)
                    videos += video
                    exchange.reply(200, """{"success":true,"message":"stored ${video.frames.size} frames","data":null}""")
                }
                path.startsWith("/api/video/setretention/") -> {
                    retentions += path.removePrefix("/api/video/setretention/")
                    exchange.reply(200, """{"data":"${retentions.last()}","meta":{"status":"ok","requestId":"${retentions.size}"},"success":true,"message":"retained"}""")
                }
                else -> exchange.reply(404, """{"status":"not found"}""")
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun HttpExchange.reply(status: Int, json: String) {
        val bytes = json.toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    /** Splits a multipart/form-data body into its plain fields and its file parts. */
    private fun multipart(exchange: HttpExchange, body: ByteArray): Video {
        val boundary = "--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        val fields = LinkedHashMap<String, String>()
        val frames = LinkedHashMap<String, ByteArray>()
        for (part in text.split(boundary).drop(1).dropLast(1)) {
            val headers = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (fileName != null) frames[fileName] = content.toByteArray(Charsets.ISO_8859_1) else fields[name] = content
        }
        return Video(fields, frames)
    }
}
