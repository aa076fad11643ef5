/*
 * Joins the features subject's JSON state channel and registers it with the transport on
 * construction, adding no members of its own.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.JsonStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport

internal class FeaturesChannel(transport: SocketTransport) : JsonStateChannel(ChannelFactory.Subject.FEATURES.id, transport) {

    init {
        registerTransport()
    }
}
