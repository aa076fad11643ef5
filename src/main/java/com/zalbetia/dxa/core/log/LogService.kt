/*
 * Declares a logger that callers can switch on and off.
 */
package com.zalbetia.dxa.core.log

import com.zalbetia.dxa.common.internal.logic.Logger

interface LogService {
    fun enable()
    fun disable()
    fun isEnabled(): Boolean
    val logger: Logger
}
