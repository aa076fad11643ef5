package com.zalbetia.dxa.core.data.models

import java.io.File

/**
 * The folder of a screen's recording and the screenshots taken in it so far.
 */
data class ScreenRecording(
    val rootFile: File,
    val screenshots: MutableList<ScreenshotData> = mutableListOf()
)
