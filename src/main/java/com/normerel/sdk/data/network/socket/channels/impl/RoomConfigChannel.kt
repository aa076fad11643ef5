package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport

/**
 * JSON-state channel of the room's configuration; it registers with the transport and keeps the
 * latest state.
 */
internal class RoomConfigChannel(transport: SocketTransport) :
    JsonStateChannel(ChannelFactory.Subject.ROOM_CONFIG.id, transport) {

    init {
        registerTransport()
    }
}
