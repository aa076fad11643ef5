// Stand-in for the tax backend's message API (part of TaxBackendService, not the service): the
// user's inbox messages with their read state, and the dynamic-notification feed of in-app
// messages. The inbox is the document messages-user (a list of messages, each with its Id,
// SystemEmailId and IsRead), the feed the document messages-rules ({"SetRules": [...]}, ending with the
// welcome entry that the app's alert pager shows as its banner); both start
// from their data files under stubs/server/tax/data, and a read marker changes messages-user.
package server.tax

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

private const val API = "/fentafen/api/v1"

internal fun TaxBackendService.registerMessages() {
    // The inbox as the service keeps it, read markers included.
    route("GET", "$API/UserMessages") { _, _ ->
        TaxBackendService.Answer(200, inbox().toString())
    }
    // A read marker: the message with this Id (and SystemEmailId) is kept as read from now on.
    route("POST", "$API/UserMessages/Read") { call, _ ->
        val marker = runCatching { JsonParser.parseString(call.text).asJsonObject }.getOrNull()
            ?: return@route TaxBackendService.Answer(400, """{"Success":false,"Message":"No read marker"}""")
        val id = marker.get("Id")?.asString
        val emailId = marker.get("SystemEmailId")?.takeUnless { it.isJsonNull }?.asString
        synchronized(this) {
            val messages = inbox()
            val message = messages.map { it.asJsonObject }.firstOrNull {
                it.get("Id")?.asString == id && (emailId == null || it.get("SystemEmailId")?.asString == emailId)
            } ?: return@route TaxBackendService.Answer(404, """{"Success":false,"Message":"No message $id"}""")
            message.addProperty("IsRead", true)
            store["messages-user"] = messages.toString()
        }
        TaxBackendService.Answer(200, """{"Success":true,"Id":$id}""")
    }
    // The in-app messages of the feed.
    route("GET", "$API/DynamicNotification") { _, _ ->
        TaxBackendService.Answer(200, document("messages-rules") ?: JsonObject().apply { add("SetRules", JsonArray()) }.toString())
    }
}

private fun TaxBackendService.inbox(): JsonArray =
    document("messages-user")?.let { JsonParser.parseString(it).asJsonArray } ?: JsonArray()
