package com.zalbetia.dxa.core.performance

/**
 * Checks whether any cpu usage measurement reached 70% of the available cores
 */
fun List<Float>.isHighCpuUsage(numberOfCores: Int): Boolean {
    if (isEmpty()) return false

    // Usage is measured in cores, so 2.8 on 4 cores is exactly 70% and already counts as high.
    forEach { cpuUsedAtTime ->
        if (cpuUsedAtTime / numberOfCores * 100 >= 70f) return true
    }

    return false
}

/**
 * Checks whether any memory usage measurement reached 80% of the max jvm memory
 */
fun List<Float>.isHighMemoryUsage(maxJvmMemory: Float): Boolean {
    if (isEmpty()) return false

    // Both values must be in megabytes; for example, 820 of 1024 is about 80% and counts as high.
    forEach { memoryUsedAtTime ->
        if (memoryUsedAtTime / maxJvmMemory * 100 >= 80f) return true
    }

    return false
}

/**
 * Checks whether the battery level is not -1 and at most 10%
 */
fun Float.isLowBatteryLevel() =
    this != -1f && this * 100 <= 10f
