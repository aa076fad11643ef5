/*
 * Holds a pair of Float durations, both in seconds.
 */
package com.zalbetia.dxa.core.performance

data class CpuTime(
    val cpuInSeconds: Float,
    val processInSeconds: Float
)
