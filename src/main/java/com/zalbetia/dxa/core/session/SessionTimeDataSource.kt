/*
 * Keeps one process-wide SessionTime, replacing it with a modified copy on each put instead of
 * mutating it. Timeout checks read whatever pair was stored last.
 */
package com.zalbetia.dxa.core.session

import java.util.Date

internal object SessionTimeDataSource {

    private var sessionTime = SessionTime()

    fun get(): SessionTime {
        return sessionTime
    }

    fun putBackground(backgroundTime: Date) {
        sessionTime = sessionTime.copy(backgroundTime = backgroundTime)
    }

    fun putForeground(foregroundTime: Date) {
        sessionTime = sessionTime.copy(foregroundTime = foregroundTime)
    }

    /**
     * The comparison is inclusive: background at 0 ms and foreground at 30,000 ms gives 30 idle
     * seconds, so a timeout of 30 returns true.
     */
    fun sessionTimeout(timeoutInSeconds: Long): Boolean {
        return sessionTime.getIdleTime() >= timeoutInSeconds
    }

}
