/*
 * Realm record of a customer under an account and property, holding its sessions and consents as
 * RealmLists.
 */
package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmList
import io.realm.RealmObject

open class CustomerRealm(
    var id: Long = 0,
    var accountId: Long = 0,
    var propertyId: Long = 0,
    var sessions: RealmList<SessionRealm> = RealmList(),
    var consents: RealmList<CustomerConsentRealm> = RealmList()
) : RealmObject()
