/*
 * Swaps the exposed logger between a no-op logger, the starting state, and a KotlinLogger, and
 * reports enabled status from which of the two is held.
 */
package com.zalbetia.dxa.core.log

import com.zalbetia.dxa.common.internal.logic.KotlinLogger
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.common.internal.logic.NoOpLogger

internal class LogServiceImpl : LogService {
    private var _logger: Logger = NoOpLogger()
    override val logger: Logger get() = _logger
    override fun enable() {
        _logger = KotlinLogger()
    }
    override fun disable() { _logger = NoOpLogger() }
    override fun isEnabled() = _logger is KotlinLogger
}
