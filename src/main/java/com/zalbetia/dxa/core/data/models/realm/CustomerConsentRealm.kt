/*
 * Realm record of one per-feature consent flag, enabled unless set otherwise.
 */
package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmObject

open class CustomerConsentRealm(
    var id: Int = 0,
    var feature: String = "",
    var enabled: Boolean = true
) : RealmObject()
