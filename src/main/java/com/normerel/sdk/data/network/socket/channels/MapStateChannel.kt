/*
 * Keeps channel state as a map from string keys to decoded values. A publication is a JSON object
 * whose entries are each decoded, optionally merged with the stored value through the mapper, and
 * stored. Every key yields a Publication: all but the last are emitted here as EVENT_PUB, and the
 * last is returned. Removal drops one key, and restore replaces the whole map and emits "ready"
 * with the old and new maps.
 */
package com.normerel.sdk.data.network.socket.channels

import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.KeyValue
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

internal abstract class MapStateChannel<V : Any, T : JsonSerializable> constructor(
    name: String,
    transport: SocketTransport,
    options: ChannelConfig = ChannelConfig()
) : Channel<V, T>(name, transport, options) {

    protected val state = mutableMapOf<String, T>()

    override fun applyPublicationToState(
        publicationJson: JsonElement,
        merge: Boolean
    ): Publication<T>? {
        val json = JsonSerializable.json()
        // Example: a publication with keys a, b and c emits Publications for a and b, then returns
        // c's. An empty object returns null.
        return json.decodeFromJsonElement<Map<String, JsonElement>>(publicationJson)
            .mapValues { json.decodeFromJsonElement(serializer, it.value) }
            .map { (key, value) ->
                val previous = state[key]
                var next = value
                // Merges only when the key already exists and merge is set; a new key is stored as
                // decoded.
                if (previous != null && merge) {
                    next = mapper.merge(previous, next)
                }
                state[key] = next
                return@map Publication(key, next, previous)
            }.also { publications -> publications.dropLast(1).forEach { emit(EVENT_PUB, it) } }
            .lastOrNull()
    }

    override fun applyRemovalFromState(key: String): Removal<T> {
        // A key that is not present yields a Removal whose previous value is null.
        val previous = state.remove(key)
        return Removal(key, previous)
    }

    override fun restoreState(data: JsonElement) {
        val json = JsonSerializable.json()
        val keyValueState =
            json.decodeFromJsonElement<Map<String, KeyValue>>(data)
        val nextState = keyValueState.mapValues {
            json.decodeFromJsonElement(serializer, it.value.value)
        }
        // Snapshots the old entries before clearing, so the "ready" event can still carry them.
        val previousState = state.toMap()
        state.clear()
        state.putAll(nextState)
        emit("ready", previousState, nextState)
    }
}
