package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.core.data.models.realm.CollectionRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import io.realm.RealmList
import kotlinx.coroutines.flow.Flow

/**
 * The `ScreenDao` interface defines operations for managing and retrieving data related to screens
 * within an application. It provides methods for adding, updating, and removing screens and collections.
 *
 * @property updateScreen(id: Long, endTime: Long, totalTime: Long, collection: CollectionRealm): Updates the screen's end time, total time and collection.
 * @property getScreenStartTime(id: Long): Flow<Long>: Retrieves the start time of the screen with the specified ID.
 * @property removeScreen(screenId: Long, screenName: String): Removes the screen with the specified ID.
 * @property addCollectionsToScreen(id: Long, collections: RealmList<CollectionRealm>): Adds collections to the screen with the specified ID.
 * @property addCollectionToScreen(id: Long, collection: CollectionRealm): Adds a single collection to the screen with the specified ID.
 * @property filterCollections(screenId: Long, patchTypes: List<String>): Flow<String> : Filters the collections based on the provided patch types and returns a flow of the results.
 * @property getCollections(screenId: Long): Flow<String>: Retrieves the collections for the screen with the specified ID and returns a flow of the results.
 * @property addCollectionsToScreens(list: List<Long>, map: Map<Long, List<CollectionRealm>>): Adds multiple collections to multiple screens.
 * @property updateAppMiscellaneous(id: Long, screenSize: String): Updates the app miscellaneous information for the screen.
 */
internal interface ScreenDao {
    suspend fun updateScreen(
        id: Long,
        endTime: Long,
        totalTime: Long,
        collection: CollectionRealm
    )

    /**
     * The start time is delivered through a Flow, so callers must collect it.
     */
    fun getScreenStartTime(id: Long): Flow<Long?>
    suspend fun removeScreen(screenId: Long, screenName: String)
    /**
     * Declared without suspend, so callers can invoke it outside a coroutine; the same holds for
     * addCollectionsToScreens.
     */
    fun addCollectionsToScreen(
        id: Long,
        collections: RealmList<CollectionRealm>,
    )

    suspend fun addCollectionToScreen(id: Long, collection: CollectionRealm)
    fun filterCollections(
        screenId: Long,
        patchTypes: List<String>
    ): Flow<String>

    /**
     * As with filterCollections, results arrive as a Flow of String rather than of CollectionRealm
     * objects.
     */
    fun getCollections(screenId: Long): Flow<String>
    fun addCollectionsToScreens(
        list: List<Long>,
        map: Map<Long, List<CollectionRealm>>
    )

    suspend fun updateAppMiscellaneous(id: Long, screenSize: String)
    /**
     * This overload of addCollectionsToScreen takes the screen object rather than its id. Unlike
     * the id-based version it suspends, so it must be called from a coroutine.
     */
    suspend fun addCollectionsToScreen(
        screen: ScreenRealm,
        collections: RealmList<CollectionRealm>
    )
}
