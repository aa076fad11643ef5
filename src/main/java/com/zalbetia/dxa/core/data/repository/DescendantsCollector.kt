package com.zalbetia.dxa.core.data.repository

import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll

/**
 * Finds the children of [parentId] in [sourceList] and emits each of them,
 * followed by its own descendants.
 *
 * @param sourceList List from which descendants should be collected.
 * @param parentId Parent ID whose descendants are required.
 * @param realmRepository Repository object to query recursively on reaching children.
 * @param flowCollector FlowCollector that receives the found records.
 */
internal suspend fun DescendantsCollector(
    sourceList: List<ScreenRecordingRealm>,
    parentId: Long,
    realmRepository: RealmRepository,
    flowCollector: FlowCollector<ScreenRecordingRealm>
) {

    // Parent links are stored as strings, so the id is compared in string form.
    val children = sourceList.filter {
        it.parent == parentId.toString()
    }

    // Each child is emitted before its own descendants, giving depth-first pre-order.
    children.forEach { child ->

        flowCollector.emit(child)

        // The descendants query runs only when this child has children in the list.
        if (sourceList.any {
                it.parent == child.screenId.toString()
            }
        ) {
            val descendants =
                realmRepository.descendants(
                    id = child.screenId,
                    list = sourceList
                )
            flowCollector.emitAll(descendants.asFlow())
        }
    }
}
