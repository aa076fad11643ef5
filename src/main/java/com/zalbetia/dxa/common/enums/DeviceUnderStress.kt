/*
 * Reasons a device counts as stressed, or NOT_STRESSED when none applies.
 */
package com.zalbetia.dxa.common.enums

internal enum class DeviceUnderStress {
    HIGH_CPU_USAGE,
    HIGH_MEMORY_USAGE,
    LOW_BATTERY_LEVEL,
    NOT_STRESSED
}
