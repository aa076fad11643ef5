/*
 * Binds the RTC subject channel to the shared socket transport and turns its traffic into
 * SocketListener callbacks. Published state changes can report an active-speaker change. Direct
 * messages of type track-available or consumer-close are decoded into ConsumerInfo or
 * ConsumerClose and passed to the listener. getPeerConfig wraps the callback-based command in a
 * suspending call. The init block registers with the transport before listening, so events that
 * the transport routes by channel name reach this instance.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.ObjectStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.DirectMessage
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.webrtc.model.PeerConfig
import kotlinx.serialization.KSerializer
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

internal class RtcChannel(transport: SocketTransport, val listener: SocketListener) :
    ObjectStateChannel<RtcStateDto, RtcStateDto>(ChannelFactory.Subject.RTC.id, transport) {

    /**
     * Direct-message type strings compared against DirectMessage.type in the dm handler; any other
     * type is ignored.
     */
    private val dmConsumerClose = "consumer-close"
    private val dmTrackAvailable = "track-available"

    init {
        registerTransport()
        listen()
    }

    private fun listen() {
        on("pub") { args ->
            val publication = args[0] as? Channel.Publication<RtcStateDto>
            publication?.let {
                // Reports only when the state actually changed and the new active speaker is this
                // client's own connection id; a publication that does not cast to Publication is
                // dropped silently.
                val hasChanged = it.oldState != it.newState
                val isActive = it.newState.activeSpeakerId == transport.cId
                if (hasChanged && isActive) {
                    listener.onActiveSpeakerChanged(it.newState)
                }
            }
        }

        on("dm") { args ->
            val dm = args[0] as DirectMessage

            // Messages without a payload are ignored, since both branches decode the payload into
            // a typed entity.
            if (dm.payload != null) {
                when (dm.type) {
                    dmTrackAvailable -> {
                        val data = JsonSerializable.fromJson(ConsumerInfo.serializer(), dm.payload)
                        listener.onTrackJoined(data)
                    }

                    dmConsumerClose -> {
                        val data = JsonSerializable.fromJson(ConsumerClose.serializer(), dm.payload)
                        listener.onTrackClosed(data)
                    }
                }
            }
        }
    }

    override val mapper: Mapper<RtcStateDto, RtcStateDto> get() {
        return Mapper.ofEmpty()
    }

    override val serializer: KSerializer<RtcStateDto> get() {
        return RtcStateDto.serializer()
    }

    suspend fun getPeerConfig(turnHost: String): PeerConfig? {
        // Suspends until the command acknowledgement arrives. A failed command resumes with null,
        // and a successful one decodes the result JSON into PeerConfig and keeps the raw result on
        // it.
        return suspendCoroutine { cont ->
            val commandArgs = JSONObject().put("turn", turnHost)
            command("getPeerConfig", arrayOf(commandArgs)) {
                val peerConfig: PeerConfig?
                if (it.success) {
                    peerConfig =
                        JsonSerializable.json().decodeFromString<PeerConfig>(it.result.toString())
                    peerConfig.result = it.result
                } else {
                    peerConfig = null
                }
                cont.resume(peerConfig)
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the channel's current state through it.
     */
    val activeSpeaker: RtcStateDto
        get() = state.copy()
}
