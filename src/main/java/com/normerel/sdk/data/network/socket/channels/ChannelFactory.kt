/*
 * Creates one SocketTransport from the connection policy and registers one channel per Subject on
 * it, so every channel shares that single connection. Construction builds the channels and
 * attaches disconnect, reconnect and dropping handlers to the transport before connect is ever
 * called, so these events reach the SocketListener from the first connection on. Callers then call
 * connect, reach channels through typed getters that cast the star-projected map entries back to
 * their concrete classes, and call dispose to disconnect and empty the map.
 */
package com.normerel.sdk.data.network.socket.channels

import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.data.network.socket.channels.impl.CallerStateChannel
import com.normerel.sdk.data.network.socket.channels.impl.CapabilitiesChannel
import com.normerel.sdk.data.network.socket.channels.impl.ChatChannel
import com.normerel.sdk.data.network.socket.channels.impl.CommandsChannel
import com.normerel.sdk.data.network.socket.channels.impl.FeaturesChannel
import com.normerel.sdk.data.network.socket.channels.impl.InfoLogChannel
import com.normerel.sdk.data.network.socket.channels.impl.LaserPointerChannel
import com.normerel.sdk.data.network.socket.channels.impl.MediaSoupChannel
import com.normerel.sdk.data.network.socket.channels.impl.ParticipantsChannel
import com.normerel.sdk.data.network.socket.channels.impl.PermissionsChannel
import com.normerel.sdk.data.network.socket.channels.impl.RemoteControlChannel
import com.normerel.sdk.data.network.socket.channels.impl.RoomConfigChannel
import com.normerel.sdk.data.network.socket.channels.impl.RtcChannel
import com.normerel.sdk.data.network.socket.channels.impl.VideoElementChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.ConnectionPolicy
import com.normerel.sdk.domain.usecase.session.model.SocketRequest

internal class ChannelFactory(connectionPolicy: ConnectionPolicy, private val socketListener: SocketListener) {
    private val socketTransport = SocketTransport(connectionPolicy)
    private val channels: MutableMap<Subject, Channel<*, *>> = mutableMapOf()

    /**
     * Property initializers and init blocks run in declaration order, so socketTransport and
     * channels already exist when create runs here.
     */
    init {
        create()
    }

    private fun create() {
        // Channels built with the listener can report to it; the capabilities, room config,
        // commands, features and log channels get only the transport.
        channels[Subject.REMOTE_CONTROL] = RemoteControlChannel(socketTransport, socketListener)
        channels[Subject.VIDEO_ELEMENT] = VideoElementChannel(socketTransport, socketListener)
        channels[Subject.LASER_POINTER] = LaserPointerChannel(socketTransport, socketListener)
        channels[Subject.PARTICIPANTS] = ParticipantsChannel(socketTransport, socketListener)
        channels[Subject.CALLER_STATE] = CallerStateChannel(socketTransport, socketListener)
        channels[Subject.PERMISSIONS] = PermissionsChannel(socketTransport, socketListener)
        channels[Subject.MEDIA_SOUP] = MediaSoupChannel(socketTransport, socketListener)
        channels[Subject.CAPABILITIES] = CapabilitiesChannel(socketTransport)
        channels[Subject.CHAT] = ChatChannel(socketTransport, socketListener)
        channels[Subject.RTC] = RtcChannel(socketTransport, socketListener)
        channels[Subject.ROOM_CONFIG] = RoomConfigChannel(socketTransport)
        channels[Subject.COMMANDS] = CommandsChannel(socketTransport)
        channels[Subject.FEATURES] = FeaturesChannel(socketTransport)
        channels[Subject.LOG] = InfoLogChannel(socketTransport)
        // Hooks the transport's lifecycle events after all channels are registered.
        subscribeTransport(socketTransport)
    }

    private fun subscribeTransport(transport: SocketTransport): SocketTransport {
        return transport.apply {
            on("disconnect") {
                // Only a String first argument counts as a reason; anything else becomes null.
                // first() requires the event to carry at least one argument.
                val reason = when (val r = it.first()) {
                    is String -> r
                    else -> null
                }

                // Only this exact reason ends the session, and the reason is passed on; any other
                // reason, including null, reports a plain disconnect.
                if (reason == "io server disconnect") {
                    socketListener.onSessionEnded(reason)
                } else
                    socketListener.onSocketDisconnected()
            }
            on("reconnect") {
                socketListener.onSocketReconnected()
            }
            on("dropping") {
                // The first argument must be a String; it is passed to onSessionEnded as the
                // reason.
                val rid = it[0] as String
                socketListener.onSessionEnded(rid)
            }
        }
    }

    /**
     * Reports the connection outcome through connectionCallback rather than a return value.
     */
    fun connect(socketRequest: SocketRequest, connectionCallback: CompletionHandler) {
        socketTransport.connect(socketRequest, connectionCallback)
    }

    /**
     * Disconnects before clearing, so the channels stay registered until the socket is closed.
     */
    fun dispose() {
        socketTransport.disconnect()
        channels.clear()
    }

    /**
     * Each getter looks up its Subject and casts the entry to the class create stored under it.
     * Room config, commands, features and remote control have no getter.
     */
    val infoLog: InfoLogChannel
        get() = channels[Subject.LOG] as InfoLogChannel
    val chat: ChatChannel
        get() = channels[Subject.CHAT] as ChatChannel
    val rtc: RtcChannel
        get() = channels[Subject.RTC] as RtcChannel
    val mediaSoup: MediaSoupChannel
        get() = channels[Subject.MEDIA_SOUP] as MediaSoupChannel
    val videoElement: VideoElementChannel
        get() = channels[Subject.VIDEO_ELEMENT] as VideoElementChannel
    val participants: ParticipantsChannel
        get() = channels[Subject.PARTICIPANTS] as ParticipantsChannel
    val callerState: CallerStateChannel
        get() = channels[Subject.CALLER_STATE] as CallerStateChannel
    val permissions: PermissionsChannel
        get() = channels[Subject.PERMISSIONS] as PermissionsChannel
    val laserPointer: LaserPointerChannel
        get() = channels[Subject.LASER_POINTER] as LaserPointerChannel
    val capabilities: CapabilitiesChannel
        get() = channels[Subject.CAPABILITIES] as CapabilitiesChannel
    /**
     * Read live from the transport on each access rather than cached.
     */
    val isConnected: Boolean
        get() = socketTransport.isConnected()

    /**
     * Each Subject pairs a map key with a short string id; this class reads only the keys, not the
     * ids.
     */
    enum class Subject(val id: String) {
        PARTICIPANTS("participants"),
        CAPABILITIES("capabilities"),
        CALLER_STATE("callerstate"),
        PERMISSIONS("permissions"),
        ROOM_CONFIG("roomconfig"),
        VIDEO_ELEMENT("uivideo"),
        MEDIA_SOUP("mediasoup"),
        COMMANDS("commands"),
        FEATURES("features"),
        REMOTE_CONTROL("rc"),
        LASER_POINTER("lp"),
        LOG("infolog"),
        CHAT("chat"),
        RTC("rtc")
    }
}
