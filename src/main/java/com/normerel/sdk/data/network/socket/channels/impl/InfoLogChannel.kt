/*
 * Sends client log events over the log subject's JSON state channel.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.domain.entity.LogEvent

internal class InfoLogChannel(transport: SocketTransport) : JsonStateChannel(
    ChannelFactory.Subject.LOG.id,
    transport
) {
    fun logEvent(event: LogEvent) {
        // The event goes as JSON with no response callback, so failures are not reported.
        command("logevent", event.toJSON())
    }
}
