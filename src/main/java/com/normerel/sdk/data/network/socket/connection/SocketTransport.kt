/*
 * Acts as the event emitter and channel registry between channels and a single SocketConnection.
 * Channels register by name, and the connection looks them up here to deliver pub, dm and removed
 * events. The connection also emits connection-level events such as connect, disconnect, reconnect
 * and dropping on this emitter. Outgoing command, set and remove calls pass straight to the
 * connection, and connect builds the socket.io options from the ConnectionPolicy before the
 * handshake starts.
 */
package com.normerel.sdk.data.network.socket.connection

import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.entity.SubscribeResponse
import com.normerel.sdk.domain.usecase.session.model.ConnectionPolicy
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.util.Logger

internal class SocketTransport(private val connectionPolicy: ConnectionPolicy) : io.socket.emitter.Emitter() {

    private val channelMap: MutableMap<String, Channel<*, *>> = HashMap()
    /**
     * Created once per transport; disconnect closes its socket but keeps this instance.
     */
    private var connection = SocketConnection(this)

    val channels: Map<String, Channel<*, *>>
        get() = channelMap

    val cId: String
        get() = connection.id

    fun command(channel: Channel<*, *>, commandName: String, options: Array<out Any>, callback: io.socket.client.Ack?) {
        connection.command(channel, commandName, options, callback)
    }

    fun connect(socketRequest: SocketRequest, connectionCallback: CompletionHandler) {
        val options = io.socket.client.IO.Options()
        options.transports = arrayOf("websocket", "flashsocket", "xhr-polling", "htmlfile")
        options.timeout = connectionPolicy.socketConnectionTimeout
        options.forceNew = true
        options.reconnection = true
        // The namespace id is sent both in the URL path and as the roomId query parameter.
        options.query = "roomId=${socketRequest.nameSpaceId}"
        options.reconnectionDelay = connectionPolicy.socketReconnectDelay
        // A value of -1 leaves reconnectionAttempts at the library default.
        if (connectionPolicy.socketReconnectNum != -1) {
            options.reconnectionAttempts = connectionPolicy.socketReconnectNum
        }
        connection.connect(socketRequest, options, connectionCallback)
    }

    fun disconnect() {
        connection.destroy()
    }

    fun getChannel(name: String): Channel<*, *>? {
        // Null for a name that was never registered or has been unsubscribed.
        return if (channelMap.containsKey(name)) {
            channelMap[name]
        } else null
    }

    fun hadId(id: String): Boolean {
        return connection.idHistory.contains(id)
    }

    fun isConnected(): Boolean {
        return connection.isConnected()
    }

    fun register(channel: Channel<*, *>): SocketTransport {
        // A channel registered under an existing name replaces the earlier one.
        channelMap[channel.name] = channel
        return this
    }


    fun remove(channel: Channel<*, *>, key: String, callback: io.socket.client.Ack?) {
        connection.remove(channel, key, callback)
    }

    fun set(channel: Channel<*, *>, values: Array<out Any>, callback: io.socket.client.Ack?) {
        connection.set(channel, values, callback)
    }

    fun subscribe(channel: Channel<*, *>): SocketTransport {
        // The connection calls back only on success; the channel is then registered again and
        // receives ready with the subscription data.
        connection.subscribe(channel) { args ->
            val response = (args[0] as SubscribeResponse)
            if (response.success) {
                channelMap[channel.name] = channel
                channel.emit("ready", response.data)
            } else {
                val error = response.error
                Logger.d("Can not subscribe to channel ${channel.name}: $error")
            }
        }
        return this
    }

    fun unSubscribe(channel: Channel<*, *>) {
        // The channel is removed locally first, so events still arriving for this name are dropped
        // by routing.
        channelMap.remove(channel.name)
        connection.unsubscribe(channel.name)
    }
}
