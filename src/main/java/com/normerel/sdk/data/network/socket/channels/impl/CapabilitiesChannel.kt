/*
 * Publishes this client's fixed capability flags and source resolution to the capabilities state
 * channel, keyed by its own cId, each time emitCapabilities is called; nothing is listened to
 * here.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import org.json.JSONObject

internal class CapabilitiesChannel(
    transport: SocketTransport
) : JsonStateChannel(ChannelFactory.Subject.CAPABILITIES.id, transport) {

    init {
        registerTransport()
    }

    fun emitCapabilities(sW: Int, sH: Int) {
        val state = JSONObject()
        val cond = JSONObject().apply {
            put("laserpointer", true)
            put("remotecontrol", true)
            put("multistreaming", true)
            put("use_remotecontrol", false)
            put("use_laserpointer", false)
            put("remotesourceswitch", false)
            // The template keeps the braces literally, so widths and heights of 1920 and 1080
            // become "{1920}{1080}".
            put("sourceresolution", "{$sW}{$sH}")
        }
        state.put(transport.cId, cond)
        set(state)
    }
}
