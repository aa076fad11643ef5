package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The stored recording of a screen: its folder and screenshots. parent holds the parent screen's id
 * in string form.
 */
open class ScreenRecordingRealm(
    @PrimaryKey var screenId: Long = 0,
    var screenName: String = "",
    var type: String = "",
    var hasParentFragment: Boolean = false,
    var parent: String = "",
    var rootFilePath: String = "",
    var screenshots: RealmList<ScreenshotRealm> = RealmList()
) : RealmObject()
