package com.zalbetia.dxa.common.enums

/**
 * Currency code sent with a goal; EMPTY means no currency was given.
 */
enum class Currency(val value: String) {
    EMPTY("")
}
