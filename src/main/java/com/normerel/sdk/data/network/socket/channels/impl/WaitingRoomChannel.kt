/*
 * Registers a JSON-state channel named waitingroom with the socket transport on construction, so
 * events for that name are routed to it.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelConfig
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport

internal class WaitingRoomChannel(transport: SocketTransport, options: ChannelConfig) :
    JsonStateChannel("waitingroom", transport, options) {

    init {
        registerTransport()
    }
}
