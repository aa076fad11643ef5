package com.zalbetia.dxa.common.internal.logic

import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.common.internal.models.Session
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal object SessionDataSource {
    private val session = AtomicReference(Session())
    /**
     * Replays the latest put session to new collectors.
     */
    private val sessionFlowState = MutableSharedFlow<Session>(1)

    fun getSessionFlow(): SharedFlow<Session> {
        return sessionFlowState
    }

    /**
     * Emits nothing, so collectors keep seeing the last session passed to put.
     */
    fun clean() {
        session.set(Session())
    }

    fun get() = session.get()

    /**
     * Each default reads the current session, so omitted arguments keep their current values.
     */
    fun put(
        accountId: Long = session.get().accountId,
        propertyId: Long = session.get().propertyId,
        localSessionId: String = session.get().localSessionId,
        platform: Multiplatform
        = session.get().platform,
        connectivityType: ConnectivityType
        = session.get().connectivityType,
        manualTrackingEnabled: Boolean
        = session.get().manualTrackingEnabled,
        ipHandling: Int = session.get().ipHandling
    ) {
        // copy keeps every Session field not listed here unchanged.
        val final = this.get().copy(
            accountId = accountId,
            propertyId = propertyId,
            localSessionId = localSessionId,
            platform = platform,
            connectivityType = connectivityType,
            manualTrackingEnabled = manualTrackingEnabled,
            ipHandling = ipHandling
        )

        session.set(final)
        sessionFlowState.tryEmit(final)
    }
}
