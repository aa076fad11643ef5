/*
 * Collects key-to-element entries in a mutable map and wraps them in a JsonObject on build.
 */
package json.values

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class JsonObjectBuilder {
    private val entries = mutableMapOf<String, JsonElement>()

    fun build(): JsonObject = JsonObject(entries)
}
