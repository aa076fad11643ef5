/*
 * Saves a set of collection types for one screen. The repository turns each type into a collection
 * record, records with empty data are dropped, and the rest go to the screen's DAO in a single
 * call. Any exception is logged through the repository and not rethrown, so callers never see a
 * failure.
 */
package com.zalbetia.dxa.core.data.repository

import com.zalbetia.dxa.core.data.dao.realm.ScreenDaoImpl
import com.zalbetia.dxa.core.data.models.CollectionType

import io.realm.RealmList

@Suppress("detekt:TooGenericExceptionCaught")
internal class SaveCollectionsContinuation(
    private val repository: RealmRepository,
    private val collectionTypes: List<CollectionType>,
    private val screenId: Long
) {
    suspend operator fun invoke() {
        try {
            val screenDao = ScreenDaoImpl(repository.logService)
            val collections = collectionTypes.mapNotNull { collectionType ->
                val collection = repository.getCollection(collectionType, screenId)
                repository.logService.logger.log("💾 screenId $screenId collection type ${collection.type}  data ${collection.data} offset ${collection.timeOffset}")
                // A type with empty data adds no record. If every type is empty, an empty list is
                // still passed to the DAO.
                if (collection.data.isNotEmpty())
                    collection
                else
                    null
            }.toTypedArray()
            // The array is spread into a RealmList because addCollectionsToScreen takes that type.
            val collectionRealmList = RealmList(*collections)
            collectionRealmList.forEach {
                repository.logService.logger.log("💾 screenId $screenId collectionRealm id ${it.id} type ${it.type} data ${it.data} offset ${it.timeOffset}")
            }
            screenDao.addCollectionsToScreen(screenId, collectionRealmList)

        } catch (e: Exception) {
            repository.logRealmError("💾 REALM STACK saveCollection", e)
        }
    }

}
