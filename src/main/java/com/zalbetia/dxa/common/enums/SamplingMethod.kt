/*
 * Sampling methods coded 0 to 2, with UNEXPECTED at 1000.
 */
package com.zalbetia.dxa.common.enums

enum class SamplingMethod(val value: Int) {
    RANDOM(0),
    WEIGHTED(1),
    PURPOSEFUL(2),
    UNEXPECTED(1000)
}
