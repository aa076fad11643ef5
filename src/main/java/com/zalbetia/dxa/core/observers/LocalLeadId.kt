/*
 * Keeps the lead id: create uses the stored id, or a new GloballyUniqueId when that is empty, and
 * publishes it.
 */
package com.zalbetia.dxa.core.observers

import com.zalbetia.dxa.common.internal.logic.GloballyUniqueId
import com.zalbetia.dxa.core.data.repository.RealmRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

internal class LocalLeadId(private val realmRepository: RealmRepository) {
    private val leadIdFlow = MutableSharedFlow<String>(replay = 1)
    suspend fun create(): String {
        val leadId: String = realmRepository.getLeadId().ifEmpty { GloballyUniqueId.get() }
        leadIdFlow.emit(leadId)
        return leadId
    }

    /**
     * With replay 1, get returns the latest id at once after create, and suspends until create
     * emits when called first.
     */
    suspend fun get(): String = leadIdFlow.first()
}
