/*
 * Keeps an in-memory list of Attention values per screen id: put appends, get returns the list or
 * an empty one, and clear drops the screen's entry.
 */
package com.zalbetia.dxa.core.event

import com.zalbetia.dxa.core.data.models.Attention

internal object ScrollAttentionDataSource {

    private val attentionsByScreenId = mutableMapOf<Long, List<Attention>>()

    fun put(screenId: Long, attention: Attention) {
        val screenAttentions = attentionsByScreenId[screenId]
        // Builds a new list and replaces the entry, so a list returned earlier by get does not
        // change.
        attentionsByScreenId[screenId] = screenAttentions.orEmpty() + attention
    }

    fun get(screenId: Long) = attentionsByScreenId[screenId].orEmpty()

    fun clear(screenId: Long) {
        attentionsByScreenId.remove(screenId)
    }
}
