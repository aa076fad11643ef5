/*
 * Holds a process-wide LRU of up to eight text Layouts keyed by string. The placeholder drawing
 * uses it to reuse layouts instead of rebuilding them.
 */
package com.zalbetia.dxa.core.utils.screenshot

import android.text.Layout
import android.util.LruCache

internal object StaticLayoutCache {
    /**
     * With a capacity of 8 and a size of 1 per entry, a ninth put evicts the least recently used
     * layout.
     */
    val cache = object : LruCache<String, Layout>(8) {
        override fun entryRemoved(
            evicted: Boolean,
            key: String,
            oldValue: Layout,
            newValue: Layout?
        ) {
            // no-op
        }

        override fun sizeOf(key: String, value: Layout): Int {
            return 1 // each cached layout counts as one entry
        }

        // Returning null makes get return null on a miss, and the caller's elvis relies on that to
        // build the layout itself.
        override fun create(key: String): Layout? {
            return null // no default behavior
        }
    }
}
