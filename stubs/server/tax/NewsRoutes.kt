// Stand-in for the news feeds the app reads on its web host (part of TaxBackendService, not the
// service): the tax news posts (documents news-tax) and the company's news list (news-list), first
// read from data/news-*.json, and each article's page. The kept links, permalinks and pictures are
// paths on this service; the answers give them as full addresses on it. A query narrows a feed: a
// parameter naming a field keeps the items whose field holds that value ("search" looks in the
// titles), and per_page keeps the first so many.
package server.tax

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal fun TaxBackendService.registerNews() {
    route("GET", "/fentafen/api/news/(tax|list)") { call, match ->
        val feed = newsFeed("news-" + match.groupValues[1])
        TaxBackendService.Answer(200, absolute(narrowed(feed, call.query)).toString())
    }
    // a picture the feeds name (thumb, og_image): the data file news-image-<name>
    route("GET", "/news/images/([\\w.-]+)") { _, match -> image("news-image-" + match.groupValues[1]) }
    // an article's page, found by its path among the kept links and permalinks
    route("GET", "/news/[^/]+") { call, _ ->
        val article = (newsFeed("news-tax") + newsFeed("news-list")).firstOrNull { link(it) == call.path }
            ?: return@route notFound(call.path)
        TaxBackendService.Answer(200, "<html><body><h1>${title(article)}</h1></body></html>".toByteArray(), "text/html")
    }
}

private fun TaxBackendService.newsFeed(name: String): List<JsonObject> =
    document(name)?.let { JsonParser.parseString(it).asJsonArray.map { item -> item.asJsonObject } } ?: emptyList()

private fun link(item: JsonObject): String? = (item.get("link") ?: item.get("permalink"))?.asString

private fun title(item: JsonObject): String =
    (item.getAsJsonObject("yoast_head_json")?.get("og_title") ?: item.get("title"))?.asString.orEmpty()

private fun narrowed(feed: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
    var items = feed
    for ((name, value) in query) {
        items = when (name) {
            "per_page" -> items.take(value.toIntOrNull() ?: items.size)
            "search" -> items.filter { title(it).contains(value, ignoreCase = true) }
            else -> items.filter { it.get(name)?.takeIf { field -> field.isJsonPrimitive }?.asString == value }
        }
    }
    return items
}

/** The items with their paths (link, og_url, permalink, pictures) made full addresses on this service. */
private fun TaxBackendService.absolute(items: List<JsonObject>): JsonArray {
    val out = JsonArray()
    fun JsonObject.onService(field: String) {
        val value = get(field)?.takeIf { it.isJsonPrimitive }?.asString ?: return
        if (value.startsWith("/")) addProperty(field, url + value)
    }
    for (item in items) {
        val copy = item.deepCopy()
        listOf("link", "permalink", "thumb").forEach { copy.onService(it) }
        copy.getAsJsonObject("yoast_head_json")?.let { head ->
            head.onService("og_url")
            head.getAsJsonArray("og_image")?.forEach { (it as? JsonObject)?.onService("url") }
        }
        out.add(copy as JsonElement)
    }
    return out
}
