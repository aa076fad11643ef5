/*
 * Returns a random 34-character uppercase hex id: the 32 digits of a UUID without its dashes,
 * followed again by their first two characters.
 */
package com.zalbetia.dxa.common.internal.logic

import java.util.Locale
import java.util.UUID

object GloballyUniqueId {
    fun get(): String {
        UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ROOT).let {
            return "$it${it.substring(0, 2)}"
        }
    }
}
