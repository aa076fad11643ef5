/*
 * Turns laser pointer commands that arrive as direct messages on the laser pointer subject into
 * domain objects and passes them to the socket listener. The constructor registers with the
 * transport and then subscribes to "dm" events. For each event, the JSON payload is decoded into a
 * DTO, given the sender, mapped and delivered.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.LaserPointerCommandMapper
import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.ObjectStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.DirectMessage
import com.normerel.sdk.data.network.socket.entity.dto.LaserPointerCommandDto
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.LaserPointerCommand
import com.normerel.sdk.domain.repository.SocketListener
import kotlinx.serialization.KSerializer

internal class LaserPointerChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : ObjectStateChannel<LaserPointerCommand, LaserPointerCommandDto>(
    ChannelFactory.Subject.LASER_POINTER.id,
    transport
) {

    override val serializer: KSerializer<LaserPointerCommandDto>
        get() = LaserPointerCommandDto.serializer()

    override val mapper: LaserPointerCommandMapper
        get() = Mapper.ofLaserPointerCommand()

    init {
        registerTransport()
        on("dm") { os ->
            val dm = os[0] as DirectMessage
            // Messages without a payload are dropped, so the listener is not called.
            if (dm.payload != null) {
                val dto = JsonSerializable.fromJson(
                    serializer,
                    dm.payload
                )
                // The sender from the message envelope replaces any "from" value in the payload
                // before mapping.
                listener.onLaserPointerCommand(
                    mapper.fromDto(dto.copy(from = dm.from))
                )
            }
        }
    }
}
