/*
 * Realm record of one screen with its timing and the collections gathered on it.
 */
package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmList
import io.realm.RealmObject

open class ScreenRealm(
    var id: Long = Long.MAX_VALUE,
    var startTime: Long = Long.MAX_VALUE,
    var name: String = "",
    var endTime: Long = 0,
    var totalTime: Long = 0,
    var experiencePostSamplingFlag: Int? = null,
    var replayPostSamplingFlag: Int? = null,
    var collections: RealmList<CollectionRealm> = RealmList()
) : RealmObject()
