/*
 * Orientations mapped to degree ranges, with the first split across two ranges.
 */
package com.zalbetia.dxa.common.enums

internal enum class DeviceOrientation(val range: ClosedRange<Int>) {
    VT2B_FIRST(0..45),
    VT2B_SECOND(315..359),
    HL2R(45..135),
    VB2T(135..225),
    HR2L(225..315),
}
