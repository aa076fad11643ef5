/*
 * Maps the codes 1 to 3 to specific OrientationType values; any other number gives VT2B.
 */
package com.zalbetia.dxa.core.ext

import com.zalbetia.dxa.common.enums.OrientationType

internal fun Int.toOrientationType() = when (this) {
    1 -> OrientationType.HR2L
    2 -> OrientationType.VB2T
    3 -> OrientationType.HL2R
    else -> OrientationType.VT2B
}
