/*
 * Keeps a channel's state as a raw JSON wrapper that is replaced whole on every publication and
 * restore, with no decoding into a typed model. The merge flag is ignored, and the mapper does
 * nothing.
 */
package com.normerel.sdk.data.network.socket.channels

import com.normerel.sdk.data.mapper.DoNothingMapper
import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.JsonResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

internal abstract class JsonStateChannel(
    name: String,
    transport: SocketTransport,
    options: ChannelConfig = ChannelConfig()
) : Channel<JsonResponse, JsonResponse>(name, transport, options) {

    /**
     * Stays unset until the first publication or restore.
     */
    protected lateinit var state: JsonResponse

    override fun applyPublicationToState(
        publicationJson: JsonElement,
        merge: Boolean
    ): Publication<JsonResponse> {
        // Carries the old state as previous; before any state exists, the incoming JSON stands
        // in.
        val previous = if (this::state.isInitialized) state else JsonResponse(publicationJson)
        // Replaces the state whole; merge has no effect here.
        state = JsonResponse(publicationJson)
        return Publication("", previous, state)
    }

    override val serializer: KSerializer<JsonResponse> get() = JsonResponse.serializer()

    /**
     * Unlike the map and object channels, restoring here emits no "ready" event.
     */
    override fun restoreState(data: JsonElement) {
        state = JsonResponse(data)
    }

    override val mapper: DoNothingMapper<JsonResponse> get() {
        return Mapper.ofEmpty()
    }
}
