/*
 * Builds one scroll-attention collection for a screen from a list of Attention entries and
 * attaches it through the screen DAO. The summed fT values become its duration, and the list is
 * serialized to JSON as its data. Failures are logged through the repository instead of being
 * thrown.
 */
package com.zalbetia.dxa.core.data.repository

import com.zalbetia.dxa.common.enums.PatchType
import com.zalbetia.dxa.core.data.dao.realm.ScreenDaoImpl
import com.zalbetia.dxa.core.data.models.Attention

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Suppress("detekt:TooGenericExceptionCaught")
internal class SaveScrollAttentionContinuation(
    private val repository: RealmRepository,
    private val attentions: List<Attention>,
    private val screenId: Long
) {
    suspend operator fun invoke() {
        try {
            val screenDao = ScreenDaoImpl(repository.logService)
            // The sum is treated as milliseconds. For example, fT values 1200 and 800 give 2000
            // ms, which is stored as 2,000,000,000 ns.
            val duration: Long = attentions.sumOf { it.fT }
            // time is the current wall-clock millis, while nanoTime holds the duration, not a
            // timestamp.
            val scrollAttentionCollection = repository.createCollection(
                nanoTime = TimeUnit.MILLISECONDS.toNanos(duration),
                time = Date().time,
                type = PatchType.SCROLL_ATTENTION.value,
                data = Json.encodeToString(ListSerializer(Attention.serializer()), attentions)
            )
            repository.logService.logger.log("💾 scrollAttentionCollection ${scrollAttentionCollection.data}")
            screenDao.addCollectionToScreen(screenId, scrollAttentionCollection)

        } catch (e: java.lang.Exception) {
            repository.logRealmError("💾 REALM STACK saveScrollAttention", e)
        }
    }

}
