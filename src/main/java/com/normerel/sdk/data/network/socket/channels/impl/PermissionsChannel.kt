package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.data.mapper.Mapper
import com.normerel.sdk.data.network.socket.channels.Channel
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
import com.normerel.sdk.data.network.socket.channels.MapStateChannel
import com.normerel.sdk.data.network.socket.connection.SocketTransport
import com.normerel.sdk.data.network.socket.entity.dto.PermissionDto
import com.normerel.sdk.domain.entity.Entitlement
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.util.Logger
import kotlinx.serialization.KSerializer

/**
 * Map-state channel of privilege requests and grants (remote control, laser pointer). Entries
 * addressed to this connection as grantor are passed to the listener; answers go back as the
 * commands "grant", "deny" and "revoke".
 */
internal class PermissionsChannel(
    transport: SocketTransport,
    val listener: SocketListener
) : MapStateChannel<Permission, PermissionDto>(ChannelFactory.Subject.PERMISSIONS.id, transport) {

    init {
        registerTransport()
        listen()
    }

    override val mapper: Mapper<Permission, PermissionDto>
        get() = Mapper.ofPermission()

    override val serializer: KSerializer<PermissionDto>
        get() = PermissionDto.serializer()

    @Suppress("UNCHECKED_CAST")
    private fun listen() {
        on("ready") { args ->
            val oldState = args[0] as? Map<String, PermissionDto> ?: return@on
            val newState = args[1] as? Map<String, PermissionDto> ?: return@on
            (oldState.keys - newState.keys).forEach { key ->
                oldState.getValue(key).takeIf(::isForMe)?.let { listener.onPermissionRequestRemoved(mapper.fromDto(it)) }
            }
            newState.forEach { (key, dto) ->
                if (oldState[key] != dto && isForMe(dto)) listener.onPermissionRequest(mapper.fromDto(dto))
            }
        }.on("pub") { args ->
            val publication = args[0] as? Channel.Publication<PermissionDto> ?: return@on
            if (isForMe(publication.newState)) {
                listener.onPermissionRequest(mapper.fromDto(publication.newState))
            }
        }.on("removed") { args ->
            val removal = args[0] as? Channel.Removal<PermissionDto> ?: return@on
            removal.value?.takeIf(::isForMe)?.let { listener.onPermissionRequestRemoved(mapper.fromDto(it)) }
        }
    }

    /**
     * Removal keys arrive as JSON text, so a string key keeps its quotes; they are dropped here to
     * match the keys of the state.
     */
    override fun applyRemovalFromState(key: String): Channel.Removal<PermissionDto> =
        super.applyRemovalFromState(key.removeSurrounding("\""))

    /** An entry without a grantor is addressed to everyone in the session. */
    private fun isForMe(dto: PermissionDto): Boolean =
        dto.grantorCid == null || transport.hadId(dto.grantorCid)

    /** Privileges this connection has granted or been asked for. */
    fun entitlements(): List<Entitlement> =
        state.values.filter(::isForMe).map { mapper.fromDto(it).entitlementModel() }

    fun grant(permission: Permission) = answer("grant", permission)

    fun deny(permission: Permission) = answer("deny", permission)

    fun revoke(privilege: Permission.Privilege) {
        command("revoke", PermissionDto.RevokeCommandPayload(privilege.type)) { response ->
            if (!response.success) Logger.w("Failed to revoke ${privilege.type}")
        }
    }

    private fun answer(commandName: String, permission: Permission) {
        val payload = PermissionDto.CommandPayload(
            privilege = permission.privilege ?: permission.privilegeType.type,
            clientId = permission.requestorCid ?: ""
        )
        command(commandName, payload) { response ->
            if (!response.success) Logger.w("Failed to $commandName ${payload.privilege}")
        }
    }
}
