/*
 * Wraps the commands subject's JSON state channel, adding a request to end the session and a
 * getter that exposes the underlying transport.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.util.Logger

internal class CommandsChannel(transport: SocketTransport) : JsonStateChannel(ChannelFactory.Subject.COMMANDS.id, transport) {

    fun endSession() {
        // Sends "end" with an empty payload, and the result is only logged.
        command("end", "") { response ->
            if (response.success) Logger.i("Session ended") else Logger.w("Failed to close session")
        }
    }

    fun getSocketTransport() = transport
}
