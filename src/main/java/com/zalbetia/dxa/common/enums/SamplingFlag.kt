/*
 * Sampling decisions coded 0 to 4, plus UNEXPECTED at 1000.
 */
package com.zalbetia.dxa.common.enums

enum class SamplingFlag(val value: Int) {
    SERVER_DECISION(0),
    APP_IN_SAMPLE(1),
    APP_OUT_OFF_SAMPLE(2),
    SERVER_IN_SAMPLE(3),
    SERVER_OUT_OFF_SAMPLE(4),
    UNEXPECTED(1000)
}
