/*
 * Records a new session in the background and returns at once. Each call launches a coroutine on
 * the SDK scope's IO dispatcher. That coroutine stores the customer's account, property and
 * session ids with the platform in the session data source, then saves the session to the realm
 * repository under a label. The two writes always run in that order within one coroutine.
 */
package com.zalbetia.dxa.core.session

import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.Multiplatform
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.observers.LocalLeadId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CreateSession(
    private val sdkSession: CoroutineScope,
    private val coreSdk: DXASdkCore,
    private val localLeadId: LocalLeadId,
    private val sessionDataSource: SessionDataSource,
) {

    operator fun invoke(customer: Customer, platform: Multiplatform, label: String? = null) {
        sdkSession.launch(coreSdk.dispatchers.io) {
            sessionDataSource.put(
                accountId = customer.accountId,
                propertyId = customer.propertyId,
                localSessionId = customer.sessionId,
                platform = platform,
            )
            // An explicit label wins, and only a null label falls back to the local lead id.
            val sessionLabel = label ?: localLeadId.get()
            coreSdk.realmRepository.saveSession(customer, sessionLabel)
        }
    }
}
