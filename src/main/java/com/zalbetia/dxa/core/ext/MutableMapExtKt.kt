/*
 * Cancels the job stored for an id, if there is one, and removes its entry from the map.
 */
package com.zalbetia.dxa.core.ext

import kotlinx.coroutines.Job

internal fun MutableMap<Long, Job>.cancel(id: Long) {
    this[id]?.cancel()
    this.remove(id)
}
