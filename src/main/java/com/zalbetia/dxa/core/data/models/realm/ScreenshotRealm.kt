package com.zalbetia.dxa.core.data.models.realm

import io.realm.RealmObject

/**
 * A stored screenshot file and its focus time in nanoseconds.
 */
open class ScreenshotRealm(
    var filePath: String = "",
    var focusTime: Long = 0
) : RealmObject()
