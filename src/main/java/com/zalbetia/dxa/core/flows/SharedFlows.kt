package com.zalbetia.dxa.core.flows

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * SharedFlows is an object that provides shared flows for screenshot and scroll events. A
 * SharedFlow is a special type of Flow that can be observed by multiple collectors.
 */
internal object SharedFlows {
    /**
     * With a replay of one, a new collector at once receives the latest signal; older ones are not
     * kept.
     */
    private const val BUFFER_SIZE = 1

    val screenshotsMutableSharedFlow = MutableSharedFlow<Unit>(replay = BUFFER_SIZE)
    val scrollsMutableSharedFlow = MutableSharedFlow<Unit>(replay = BUFFER_SIZE)
}
