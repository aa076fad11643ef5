/*
 * Turns a screenshot's focus time and file name into an ImageDuration whose loop is the time in
 * seconds. ScreenshotData and ScreenshotRealm both pass their values to one private builder, which
 * checks the session platform to choose the time unit.
 */
package com.zalbetia.dxa.core.ext

import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.core.data.models.ImageDuration
import com.zalbetia.dxa.core.data.models.ScreenshotData
import com.zalbetia.dxa.core.data.models.realm.ScreenshotRealm

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.math.abs

private fun buildImageDuration(focusTimeInNanos: Long, name: String): ImageDuration {
    val focusTimeInSeconds = run {
        val isFlutter = SessionDataSource.get().platform.type == PlatformType.FLUTTER
        // Flutter sessions give the value in milliseconds and all others in nanoseconds, so it is
        // converted with the matching TimeUnit.
        val focusTimeInKotlin = (if (isFlutter) TimeUnit.MILLISECONDS else TimeUnit.NANOSECONDS)
            .toSeconds(focusTimeInNanos)
        if (focusTimeInKotlin > 300L) return@run 1.0 // Rounding down to 1s
        // Otherwise the exact fraction is kept: 1,500,000,000 ns gives 1.5, a Flutter value of
        // 2500 ms gives 2.5, and abs turns a negative time positive.
        abs(focusTimeInNanos / (if (isFlutter) 1000.0 else 1000000000.0))

    }
    return ImageDuration(
        imageName = name,
        loop = focusTimeInSeconds
    )
}

internal fun ScreenshotData.toImageDuration(): ImageDuration {
    val focusTimeInNanos = this.focusTimeInNanos
    val name = this.file.name
    return buildImageDuration(focusTimeInNanos, name)
}

internal fun ScreenshotRealm.toImageDuration(): ImageDuration {
    val focusTimeInNanos = this.focusTime
    val name = File(this.filePath).name
    return buildImageDuration(focusTimeInNanos, name)
}
