package com.zalbetia.dxa.common.internal.logic

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers

/**
 * Groups the coroutine contexts for main-thread, CPU-bound and blocking I/O work, defaulting to
 * the standard Dispatchers and replaceable through the constructor.
 */
class DXADispatchers(
    val ui: CoroutineContext = Dispatchers.Main,
    val background: CoroutineContext = Dispatchers.Default,
    val io: CoroutineContext = Dispatchers.IO
)
