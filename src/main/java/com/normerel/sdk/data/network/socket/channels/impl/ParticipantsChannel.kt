package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.DoNothingMapper
import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.MapStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.util.Logger
import kotlinx.serialization.KSerializer

/**
 * Map-state channel of the participants' identities, keyed by their cId. Joins and leaves are
 * reported to the listener; the local participant is reported like any other.
 */
internal class ParticipantsChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : MapStateChannel<IdentityInfo, IdentityInfo>(ChannelFactory.Subject.PARTICIPANTS.id, transport) {

    private val identityHolder = IdentityHolder(mutableMapOf())

    init {
        registerTransport()
        listen()
    }

    override val mapper: DoNothingMapper<IdentityInfo>
        get() = Mapper.ofEmpty()

    override val serializer: KSerializer<IdentityInfo>
        get() = IdentityInfo.serializer()

    @Suppress("UNCHECKED_CAST")
    private fun listen() {
        on("ready") { args ->
            val oldState = args[0] as? Map<String, IdentityInfo> ?: return@on
            val newState = args[1] as? Map<String, IdentityInfo> ?: return@on
            (oldState.keys - newState.keys).forEach { cId -> left(cId, oldState.getValue(cId)) }
            newState.forEach { (cId, info) ->
                if (cId !in oldState) joined(cId, info) else identityHolder.participantsIdentity[cId] = info
            }
        }.on("pub") { args ->
            val publication = args[0] as? Channel.Publication<IdentityInfo> ?: return@on
            if (publication.oldState == null) {
                joined(publication.key, publication.newState)
            } else {
                identityHolder.participantsIdentity[publication.key] = publication.newState
            }
        }.on("removed") { args ->
            val removal = args[0] as? Channel.Removal<IdentityInfo> ?: return@on
            removal.value?.let { left(removal.key, it) }
        }
    }

    /**
     * Removal keys arrive as JSON text, so a string key keeps its quotes; they are dropped here to
     * match the keys of the state.
     */
    override fun applyRemovalFromState(key: String): Channel.Removal<IdentityInfo> =
        super.applyRemovalFromState(key.removeSurrounding("\""))

    private fun joined(cId: String, info: IdentityInfo) {
        identityHolder.participantsIdentity[cId] = info
        Logger.i("Session participant ${info.user.name} joined. Total participants ${identityHolder.participantsIdentity.size}")
        listener.onParticipantJoined(info)
    }

    private fun left(cId: String, info: IdentityInfo) {
        identityHolder.remove(cId)
        listener.onParticipantLeft(info)
    }

    /** Identity of the participant with this cId, or null if it is not in the session. */
    fun participant(cId: String): IdentityInfo? = identityHolder.participantsIdentity[cId]

    fun participants(): List<IdentityInfo> = identityHolder.participantsIdentity.values.toList()

    /** Identity of this connection, once the server has published it. */
    fun participantLocal(): IdentityInfo? = participant(transport.cId)
}
