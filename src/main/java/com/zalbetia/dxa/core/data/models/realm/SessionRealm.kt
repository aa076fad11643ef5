package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Stores information about the session; information that is relevant for all the screens.
 *
 * @property id unique id.
 * @property leadId the unique lead id, if exists.
 * @property ipHandling flag for how the IP address is handled.
 * @property startDate the start time of the session.
 * @property screens potential screens on the session.
 */
open class SessionRealm(
        @PrimaryKey var id: String = "",
        var leadId: String = "",
        var ipHandling: Int = 0,
        var startDate: Date? = null,
        var screens: RealmList<ScreenRealm> = RealmList()
) : RealmObject()
