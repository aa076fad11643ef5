/*
 * Holds a serializable map of session participants keyed by id, which add and remove change in
 * place and log the new total each time.
 */
package com.normerel.sdk.data.network.socket.channels.impl

import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.util.Logger
import kotlinx.serialization.Serializable

@Serializable
data class IdentityHolder(
    val participantsIdentity: MutableMap<String, IdentityInfo>
) : JsonSerializable() {
    fun add(identityInfo: IdentityInfo) {
        // An entry with an existing id is replaced, so the count stays the same.
        participantsIdentity[identityInfo.id] = identityInfo
        Logger.i("Session participant ${identityInfo.user.name} joined. Total participants ${participantsIdentity.size}")
    }

    fun remove(cId: String) {
        // Removing an absent cId changes nothing but still logs.
        participantsIdentity.remove(cId)
        Logger.i("Session participant left. Total participants ${participantsIdentity.size}")
    }
}
