/*
 * Turns successive cumulative CPU-time and process-time readings, kept per id, into relative CPU
 * usage values. putOrUpdate appends each reading to that id's history. Once an earlier reading
 * with a different process time exists, it computes a usage from the two, stores it and emits it
 * on the shared flow. get reads the stored usages, and clear drops both histories for an id.
 */
package com.zalbetia.dxa.core.performance

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

object RelativeCpuUsageDataSource {

    private val cpuTimesByScreen = ConcurrentHashMap<Long, List<CpuTime>>()
    private val cpuUsagesByScreen = ConcurrentHashMap<Long, List<Float>>()

    // Replays the latest usage to new collectors
    private val cpuUsageFlow = MutableSharedFlow<Float>(replay = 1)
    val relativeCpuUsageFlow: Flow<Float>
        get() = cpuUsageFlow

    fun clear(id: Long) {
        cpuTimesByScreen.remove(id)
        cpuUsagesByScreen.remove(id)
    }

    fun putOrUpdate(id: Long, newCpuInSeconds: Float, newProcessInSeconds: Float) {
        val newMeasure = CpuTime(newCpuInSeconds, newProcessInSeconds)

        // Snapshot taken before appending, so its last element is the previous reading, not the
        // new one.
        val oldMeasures = cpuTimesByScreen[id].orEmpty()

        if (oldMeasures.isEmpty()) {
            cpuTimesByScreen[id] = listOf(newMeasure)
        } else {
            cpuTimesByScreen[id] = cpuTimesByScreen[id].orEmpty() + newMeasure
        }

        // The first reading for an id has no predecessor, so it yields no usage; a reading with an
        // unchanged process time is skipped too.
        val previousMeasure = oldMeasures.lastOrNull()?.takeIf {
            // avoid dividing by 0
            newProcessInSeconds != it.processInSeconds
        }

        // Usage is the CPU-time delta over the process-time delta, e.g. previous (10, 100) and new
        // (12, 104) give 2 / 4 = 0.5.
        previousMeasure?.let { prevMeasure ->
            val usage: Float =
                (newCpuInSeconds - prevMeasure.cpuInSeconds) / (newProcessInSeconds - prevMeasure.processInSeconds)

            if (cpuUsagesByScreen[id].orEmpty().isEmpty()) {
                cpuUsagesByScreen[id] = listOf(usage)
            } else {
                cpuUsagesByScreen[id] = cpuUsagesByScreen[id].orEmpty() + usage
            }

            // Usages from all ids go to this one flow, so collectors see a single mixed stream.
            cpuUsageFlow.tryEmit(usage)
        }
    }

    fun get(screenId: Long): List<Float> {
        return cpuUsagesByScreen[screenId]
            .orEmpty()
    }
}
