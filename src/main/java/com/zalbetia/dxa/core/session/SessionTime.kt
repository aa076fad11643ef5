/*
 * Holds a foreground and a background timestamp, both defaulting to creation time, and gives the
 * idle seconds between them.
 */
package com.zalbetia.dxa.core.session

import java.util.Date
import java.util.concurrent.TimeUnit

internal data class SessionTime(
    val foregroundTime: Date = Date(),
    val backgroundTime: Date = Date(),
) {

    fun getIdleTime(): Long {
        // Truncates toward zero, so 90,500 ms gives 90 seconds; the result is negative if the
        // background time is later than the foreground time.
        return TimeUnit.MILLISECONDS.toSeconds(foregroundTime.time - backgroundTime.time)
    }
}
