package com.zalbetia.dxa.core.data.models

import java.io.File

/**
 * A screenshot file of a screen recording with its focus time and the time it was taken.
 */
data class ScreenshotData(
    val file: File,
    val focusTimeInNanos: Long,
    val startFocusTimeInMillis: Long
)
