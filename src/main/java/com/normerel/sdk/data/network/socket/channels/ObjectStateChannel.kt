/*
 * Keeps channel state as one decoded object. Each publication decodes a whole object, optionally
 * merges it into the current state through the mapper, and returns it with the prior state.
 * Restore rebuilds the object from key/value entries and emits "ready".
 */
package com.normerel.sdk.data.network.socket.channels

import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.KeyValue
import com.normerel.sdk.domain.entity.JsonSerializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

internal abstract class ObjectStateChannel<V : Any, T : JsonSerializable> constructor(
    name: String,
    transport: SocketTransport,
    options: ChannelConfig = ChannelConfig()
) : Channel<V, T>(name, transport, options) {

    protected lateinit var state: T

    override fun applyPublicationToState(
        publicationJson: JsonElement,
        merge: Boolean
    ): Publication<T> {
        // state is lateinit, so a publication arriving before any restore throws
        // UninitializedPropertyAccessException.
        val previous = state
        var publication = JsonSerializable.fromJson(serializer, publicationJson)
        // With merge set, the mapper combines the current state with the incoming object before it
        // replaces the state.
        if (merge) publication = mapper.merge(state, publication)
        state = publication
        return Publication("", publication, previous)
    }

    override fun restoreState(data: JsonElement) {
        val json = JsonSerializable.json()
        val keyValueState =
            json.decodeFromJsonElement<Map<String, KeyValue>>(data)
        // Rebuilds one JSON object from each KeyValue's value field and decodes that object as the
        // whole state.
        val nextState = json.decodeFromJsonElement(
            serializer,
            JsonObject(keyValueState.mapValues { it.value.value })
        )
        // Previous is null on the first restore, when no state has been set yet.
        val previousState = if (::state.isInitialized) state.copy(serializer) else null
        state = nextState
        emit("ready", previousState, nextState)
    }
}
