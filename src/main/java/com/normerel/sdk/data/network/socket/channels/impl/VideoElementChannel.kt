/*
 * Keeps a map of video elements in sync over the video-element subject channel and lets the local
 * client send track-dimension metadata. Elements are filtered by owner connection id.
 * videoElements filters for any id, and videoElementsLocal filters for the transport's own cId,
 * which updateTrackDimensions relies on to find the element to update.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.mapper.VideoElementMapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.MapStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.repository.SocketListener
import kotlinx.serialization.KSerializer

internal class VideoElementChannel(transport: SocketTransport, val listener: SocketListener) :
    MapStateChannel<VideoElementDto, VideoElementDto>(ChannelFactory.Subject.VIDEO_ELEMENT.id, transport) {

    init {
        registerTransport()
        listen()
    }

    private fun listen() {
        on("pub") { args ->
            val publication = args[0] as? Channel.Publication<VideoElementDto>
        }

        on("removed") { args ->
            val removal = args[0] as? Channel.Removal<VideoElementDto>
        }
    }

    override val mapper: VideoElementMapper get() {
        return Mapper.ofVideoElement()
    }

    override val serializer: KSerializer<VideoElementDto> get() {
        return VideoElementDto.serializer()
    }

    /**
     * Matches the first local element whose profile equals dimensions.id, then sends the
     * dimensions under that element's id. Nothing is sent when no element matches or the match has
     * no id. Example: dimensions with id "hd" and a local element with profile "hd" and id "e1"
     * send metadata carrying id "e1".
     */
    fun updateTrackDimensions(dimensions: VideoTrackDimensions) {
        val element =
            videoElementsLocal().firstOrNull { element -> element.profile == dimensions.id } ?: return
        element.id?.let { command("metadata", *arrayOf(dimensions.copy(id = it))) }
    }

    fun videoElements(cId: String): List<VideoElementDto> {
        // Reads the state once so the loop works on a single snapshot reference; LinkedHashMap
        // keeps the state's iteration order in the result.
        val state = state
        val items: MutableMap<String, VideoElementDto> = LinkedHashMap()

        for (item in state.entries) {
            if (item.value.cId == cId)
                items[item.key] = item.value
        }

        return items.values.toList()
    }

    fun videoElementsLocal(): List<VideoElementDto> {
        val state = state
        val isOwnerElementMap = mutableMapOf<String, VideoElementDto>()


        // Before the first connect cId is empty, so only elements whose cId is also empty match.
        for ((key, dto) in state.entries) {
            if (dto.cId == transport.cId) {
                isOwnerElementMap[key] = dto
            }
        }

        return isOwnerElementMap.values.toList()
    }
}
