/*
 * Declares the Realm-backed store for customer records: reads return Flows, while writes are
 * suspend functions.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.CustomerConsentRealm
import com.zalbetia.dxa.core.data.models.realm.CustomerRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import io.realm.RealmList
import kotlinx.coroutines.flow.Flow

internal interface CustomerDao {

    fun findCustomer(accountId: Long, propertyId: Long): Flow<CustomerRealm?>

    suspend fun saveCustomer(customer: CustomerRealm)

    /**
     * Keyed by account id alone, unlike findCustomer, which also takes a property id.
     */
    suspend fun addConsentForCustomer(accountId: Long, consent: RealmList<CustomerConsentRealm>)

    /**
     * Both the list and its elements may be null.
     */
    fun getConsentForCustomer(accountId: Long): Flow<RealmList<CustomerConsentRealm?>?>

    suspend fun addSessionToCustomer(accountId: Long, session: SessionRealm)

}
