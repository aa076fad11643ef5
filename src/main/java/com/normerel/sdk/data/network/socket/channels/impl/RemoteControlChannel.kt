package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.DirectMessage
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.util.Logger
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Remote-control input ("rc") arrives as direct messages whose payload carries a browser event
 * name in "ev": "touch…" events are touches, "key…" events are keys, the rest are mouse events.
 * The sender of the direct message becomes the command's from.
 */
internal class RemoteControlChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : JsonStateChannel(ChannelFactory.Subject.REMOTE_CONTROL.id, transport) {

    init {
        registerTransport()
        on("dm") { os ->
            val dm = os[0] as? DirectMessage ?: return@on
            val payload = dm.payload ?: return@on
            try {
                val ev = payload.jsonObject["ev"]?.jsonPrimitive?.contentOrNull.orEmpty()
                val command = when {
                    ev.startsWith("touch") ->
                        JsonSerializable.fromJson(RemoteControlCommand.Touch.serializer(), payload).copy(from = dm.from)
                    ev.startsWith("key") ->
                        JsonSerializable.fromJson(RemoteControlCommand.Keyboard.serializer(), payload).copy(from = dm.from)
                    else ->
                        JsonSerializable.fromJson(RemoteControlCommand.Mouse.serializer(), payload).copy(from = dm.from)
                }
                listener.onRemoteControlCommand(command)
            } catch (e: Exception) {
                Logger.w("Failed to parse remote control command: ${e.localizedMessage}")
            }
        }
    }
}
