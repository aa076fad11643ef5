/*
 * Holds the current Session in an AtomicReference and publishes each merged update on a replay-1
 * shared flow. put is synchronized, so its read-copy-write steps cannot interleave with another
 * put; get reads without the lock. clean resets to a fresh Session without emitting, so flow
 * collectors keep seeing the last value that put produced.
 */
package com.zalbetia.dxa.common.internal.logic

import com.zalbetia.dxa.common.enums.ConnectivityType
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.common.internal.models.Session
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal object SessionDataSource {
    private val session = AtomicReference(Session())
    private val sessionFlowState = MutableSharedFlow<Session>(1)

    fun getSessionFlow(): SharedFlow<Session> {
        return sessionFlowState
    }

    fun clean() {
        session.set(Session())
    }

    fun get() = session.get()

    /**
     * Omitted arguments keep their current values, read under the same lock as the write.
     */
    @Synchronized
    fun put(
        accountId: Long? = null,
        propertyId: Long? = null,
        localSessionId: String? = null,
        platform: Multiplatform? = null,
        connectivityType: ConnectivityType? = null,
        manualTrackingEnabled: Boolean? = null,
        ipHandling: Int? = null
    ) {
        val current = this.get()
        // A null argument means "keep", so put can change a field but never set it to null; for
        // example, put(accountId = 5) copies the current session with only accountId replaced.
        val final = current.copy(
            accountId = accountId ?: current.accountId,
            propertyId = propertyId ?: current.propertyId,
            localSessionId = localSessionId ?: current.localSessionId,
            platform = platform ?: current.platform,
            connectivityType = connectivityType ?: current.connectivityType,
            manualTrackingEnabled = manualTrackingEnabled ?: current.manualTrackingEnabled,
            ipHandling = ipHandling ?: current.ipHandling
        )

        session.set(final)
        // The reference is set before emitting, so a collector calling get() sees at least this
        // value.
        sessionFlowState.tryEmit(final)
    }
}
