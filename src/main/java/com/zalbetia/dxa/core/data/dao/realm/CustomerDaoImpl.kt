/*
 * Stores and reads customer records in the default Realm. Every write opens an instance, runs a
 * suspending transaction and closes the instance when `use` ends. Every read opens an instance,
 * sends one detached copy through a callbackFlow and closes the instance before the flow waits.
 * Collectors therefore never receive live Realm objects. Customers are looked up by accountId, and
 * findCustomer also matches on propertyId.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.CustomerConsentRealm
import com.zalbetia.dxa.core.data.models.realm.CustomerRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

internal class CustomerDaoImpl(private val logService: LogService) : CustomerDao {

    override suspend fun addSessionToCustomer(accountId: Long, session: SessionRealm) {

        logService.logger.log("\uD83D\uDCBE CustomerDao::addSessionToCustomer method called")
        Realm.getDefaultInstance().use { realmTyped ->
            realmTyped.executeTransactionAwait { realm ->
                val customer =
                    realm.where(CustomerRealm::class.java).equalTo("accountId", accountId)
                        .findFirst()

                // Only the first customer with this accountId is matched, and propertyId plays no
                // part. When no customer exists, the session is not stored and only a log line
                // records the miss.
                if (customer != null) {
                    customer.sessions.add(session)
                } else {
                    logService.logger.log(
                        "\uD83D\uDCBE \uD83D\uDEA8 Error addSessionToCustomer -> Customer with accountId $accountId does not exist."
                    )
                }
            }
        }
    }

    /**
     * Matches on both accountId and propertyId, then emits the first hit or null when nothing
     * matches.
     */
    override fun findCustomer(accountId: Long, propertyId: Long) = callbackFlow {
        Realm.getDefaultInstance().use { realmTyped ->
            val customer = realmTyped.where(CustomerRealm::class.java)
                .equalTo(
                    "accountId",
                    accountId
                )
                .equalTo("propertyId", propertyId)
                .findFirst()
            // copyFromRealm detaches the object, so it stays readable after `use` closes the
            // instance.
            trySend(customer?.let { realmTyped.copyFromRealm(it) })
        }
        // The flow emits once and stays open until the collector cancels; the Realm instance is
        // already closed, on the thread that opened it.
        awaitClose {
            cancel()
        }
    }

    override suspend fun saveCustomer(customer: CustomerRealm) {

        logService.logger.log("\uD83D\uDCBE CustomerDao::saveCustomer method called")
        // Only id, accountId and propertyId are taken from the argument into a fresh object.
        // insertOrUpdate then writes that object, updating the stored row with the same primary
        // key or inserting a new one.
        Realm.getDefaultInstance().use { realmTyped ->
            realmTyped.executeTransactionAwait { realm ->
                realm.insertOrUpdate(
                    CustomerRealm(
                        customer.id,
                        customer.accountId,
                        customer.propertyId
                    )
                )
            }
        }
    }

    override fun getConsentForCustomer(accountId: Long) = callbackFlow {
        Realm.getDefaultInstance().use { realmTyped ->
            val customer = realmTyped.where(CustomerRealm::class.java)
                .equalTo("accountId", accountId)
                .findFirst()

            // The flow emits null when the customer is missing and an empty list when it has no
            // consents. The detached copies are put into a new unmanaged RealmList, so they
            // outlive the closed instance.
            val consents = customer?.let { cust ->
                val copiedFromRealm = realmTyped.copyFromRealm(cust.consents)
                RealmList(*copiedFromRealm.toList().toTypedArray())
            }
            trySend(consents)
        }
        awaitClose {
            cancel()
        }
    }

    override suspend fun addConsentForCustomer(
        accountId: Long,
        consent: RealmList<CustomerConsentRealm>
    ) {
        Realm.getDefaultInstance().use { realmTyped ->

            realmTyped.executeTransactionAwait { realm ->
                val customer =
                    realm.where(CustomerRealm::class.java).equalTo("accountId", accountId)
                        .findFirst()
                // Stored consents are replaced, not merged: clear runs before addAll in the same
                // transaction, so an empty argument leaves the customer with none. A missing
                // customer turns both calls into no-ops, and nothing is logged.
                customer?.consents?.clear()
                customer?.consents?.addAll(consent)
            }
        }
    }
}
