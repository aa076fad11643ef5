/*
 * Stores and reads analytics data in an encrypted Realm database. Most suspend methods switch to
 * realmContext, create a new DAO, delegate to it, and catch any exception, logging it and
 * returning a fallback value (empty string, empty list, null or 0L). Building through Builder runs
 * loadRealmConf from init. That step gets a Keystore master key, opens encrypted shared
 * preferences from which RealmKeyProvider supplies the Realm key, and installs the default
 * RealmConfiguration; if that fails it deletes the Realm file once and retries. getCollection
 * turns each CollectionType subtype into a CollectionRealm with a patch type and a JSON payload
 * for the save methods. checkScreenChildrenToUpdate walks parent links through descendants to
 * prune screenshots.
 */
package com.zalbetia.dxa.core.data.repository

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.zalbetia.dxa.common.enums.PatchType
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.logic.providers.RealmKeyProvider
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.data.dao.realm.CustomerDaoImpl
import com.zalbetia.dxa.core.data.dao.realm.ScreenDaoImpl
import com.zalbetia.dxa.core.data.dao.realm.ScreenRecordingDaoImpl
import com.zalbetia.dxa.core.data.dao.realm.SdkConfigDaoImpl
import com.zalbetia.dxa.core.data.dao.realm.SessionDaoImpl
import com.zalbetia.dxa.core.data.models.Attention
import com.zalbetia.dxa.core.data.models.CollectionType
import com.zalbetia.dxa.core.data.models.Crash
import com.zalbetia.dxa.core.data.models.CustomDimension
import com.zalbetia.dxa.core.data.models.FieldView
import com.zalbetia.dxa.core.data.models.FieldViewError
import com.zalbetia.dxa.core.data.models.FormMeta
import com.zalbetia.dxa.core.data.models.FormView
import com.zalbetia.dxa.core.data.models.FormViewError
import com.zalbetia.dxa.core.data.models.Goal
import com.zalbetia.dxa.core.data.models.HttpError
import com.zalbetia.dxa.core.data.models.InternalHttpError
import com.zalbetia.dxa.core.data.models.Performance
import com.zalbetia.dxa.core.data.models.SamplingStatus
import com.zalbetia.dxa.core.data.models.ScreenRecording
import com.zalbetia.dxa.core.data.models.StartScreen
import com.zalbetia.dxa.core.data.models.TouchEvent
import com.zalbetia.dxa.core.data.models.realm.CollectionRealm
import com.zalbetia.dxa.core.data.models.realm.CustomerRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.data.modules.DXARealmModule
import com.zalbetia.dxa.core.features.FeatureAppMisc
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers

/**
 * An implementation of [DbRepository] which stores data in Realm and uses an Encrypted Realm.
 */
internal class RealmRepository private constructor(
    private val context: Context,
    private val realmContext: CoroutineContext,
    private val sessionDataSource: SessionDataSource,
    internal val logService: LogService
) : DbRepository {

    /**
     * Loading Realm configuration
     */
    init {
        // Setup errors, including ones thrown on the retry path of loadRealmConf, are only logged
        // here, so constructing the repository never fails because of key or Realm setup.
        try {
            loadRealmConf()
        } catch (e: Exception) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::init method called with error $e")
        }
    }

    /**
     * Arguments are passed in the same order as CollectionRealm's constructor: nano time,
     * wall-clock time, type string, JSON data.
     */
    internal fun createCollection(nanoTime: Long, time: Long, type: String, data: String): CollectionRealm {
        return CollectionRealm(nanoTime, time, type, data)
    }

    /**
     * Each known subtype becomes a CollectionRealm whose type is a PatchType value and whose data
     * is the object encoded with its own serializer. Touch events without an action, and any
     * unlisted subtype, return the no-argument CollectionRealm() as a placeholder. saveCollection
     * stores a result only when its data is non-empty.
     */
    internal fun getCollection(collectionType: CollectionType, screenId: Long): CollectionRealm {
        return when (collectionType) {
            is TouchEvent -> {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getCollection() TouchEvent action ${collectionType.action}")
                val action = collectionType.action
                // A touch event's first field is derived rather than read from the clock, and its
                // type is the action string, not a PatchType. Example: screenId 1000,
                // eventTimeInMillis 250 and offset 5 give a first field of 1255 and a second field
                // of 5.
                if (action != null) {
                    CollectionRealm(
                        screenId + collectionType.eventTimeInMillis + collectionType.offset,
                        collectionType.offset,
                        action,
                        Json.encodeToString(TouchEvent.serializer(), collectionType)
                    )
                } else {
                    CollectionRealm()
                }
            }
            is Goal -> {
                // Non-touch entries take System.nanoTime() as the first field and Date().time
                // (epoch milliseconds) as the second, so two entries built in a row get increasing
                // first fields.
                val collectionRealm = CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.GOAL.value,
                    Json.encodeToString(Goal.serializer(), collectionType)
                )
                collectionRealm
            }
            is Crash -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.CRASH.value,
                    Json.encodeToString(Crash.serializer(), collectionType)
                )
            }
            is CustomDimension -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.DIMENSION.value,
                    Json.encodeToString(CustomDimension.serializer(), collectionType)
                )
            }
            is Performance -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.PERFORMANCE.value,
                    Json.encodeToString(Performance.serializer(), collectionType)
                )
            }
            is FormMeta -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.FORM_META.value,
                    Json.encodeToString(FormMeta.serializer(), collectionType)
                )
            }
            is FormView -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.FORM_VIEW.value,
                    Json.encodeToString(FormView.serializer(), collectionType)
                )
            }
            is FieldView -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.FIELD_VIEW.value,
                    Json.encodeToString(FieldView.serializer(), collectionType)
                )
            }
            is FormViewError -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.FORM_VIEW_ERROR.value,
                    Json.encodeToString(FormViewError.serializer(), collectionType)
                )
            }
            is FieldViewError -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.FIELD_VIEW_ERROR.value,
                    Json.encodeToString(FieldViewError.serializer(), collectionType)
                )
            }
            is HttpError -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.HTTP_ERROR.value,
                    Json.encodeToString(HttpError.serializer(), collectionType)
                )
            }
            is InternalHttpError -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.INTERNAL_HTTP_ERROR.value,
                    Json.encodeToString(InternalHttpError.serializer(), collectionType)
                )
            }
            is SamplingStatus -> {
                CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.SAMPLING_STATUS.value,
                    Json.encodeToString(SamplingStatus.serializer(), collectionType)
                )
            }
            else -> {
                // Placeholder for a CollectionType subtype that has no branch above.
                CollectionRealm()
            }
        }
    }

    // Lazily yields the recordings nested below the given screen, depth first.
    internal fun descendants(id: Long, list: List<ScreenRecordingRealm>): Sequence<ScreenRecordingRealm> {
        return sequence {
            // The parent field is compared as a String, so the Long id is converted. Each child is
            // yielded before its own subtree, and every level rescans the whole list. Example:
            // recordings 1, 2 (parent "1") and 3 (parent "2") give descendants(1) = [2, 3]. No
            // visited set is kept, so the walk depends on parent links not forming a loop.
            list.filter { it.parent == id.toString() }.forEach { child ->
                yield(child)
                yieldAll(descendants(child.screenId, list))
            }
        }
    }

    /**
     * Logs a message together with its exception through the shared logger, for collaborators in
     * this module that get this repository.
     */
    internal fun logRealmError(message: String, e: Exception) {
        logService.logger.log(message, e)
    }

    /**
     * Keystore and EncryptedSharedPreferences failures surface as these checked exceptions, and
     * init catches them.
     */
    @Throws(IOException::class, GeneralSecurityException::class)
    private fun loadRealmConf() {

        // Returns the alias of an AES-256-GCM key in the Android Keystore, creating the key on
        // first use and reusing it afterwards.
        val masterKeyAlias: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // The preference names are encrypted with deterministic AES-256-SIV, so the same name
        // always maps to the same stored entry. The values are encrypted with AES-256-GCM.
        val secureSharedPreferences = EncryptedSharedPreferences.create(
            "dxa_prefs", // file name of the preferences
            masterKeyAlias,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        val realmKeyRepository = RealmKeyProvider(secureSharedPreferences)

        // Realm.init must run before any RealmConfiguration is built or set as the default.
        Realm.init(context)
        try {
            // deleteRealmIfMigrationNeeded wipes the file instead of migrating it when the stored
            // schema differs from version 2. Changing the schema version or DXARealmModule
            // therefore discards all stored data. compactOnLaunch lets Realm compact the file when
            // it is first opened.
            val config = RealmConfiguration.Builder()
                .name("dxa_encrypted.realm")
                .modules(DXARealmModule())
                .schemaVersion(2L)
                .deleteRealmIfMigrationNeeded()
                .encryptionKey(realmKeyRepository.getRealmKey())
                .compactOnLaunch()
                .build()
            Realm.setDefaultConfiguration(config)
        } catch (exception: Exception) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::loadRealmConf method called with error $exception")
            // Recovery deletes the file found by name only, using a configuration without a key or
            // modules. It then builds the same configuration again and asks the provider for the
            // key a second time. If this path throws, the exception reaches the catch in init.
            Realm.deleteRealm(RealmConfiguration.Builder().name("dxa_encrypted.realm").build())
            val config = RealmConfiguration.Builder()
                .name("dxa_encrypted.realm")
                .modules(DXARealmModule())
                .schemaVersion(2L)
                .deleteRealmIfMigrationNeeded()
                .encryptionKey(realmKeyRepository.getRealmKey())
                .compactOnLaunch()
                .build()
            Realm.setDefaultConfiguration(config)
        }
    }

    /**
     * Nothing here catches exceptions. A null result from getAllScreenRecording (an empty flow)
     * returns early, while its error fallback is an empty list and simply yields no work. Only
     * recordings whose screenId is in screenIds and that have at least one descendant are kept,
     * mapped to themselves followed by their descendants. If screenIds holds duplicates, the later
     * entry wins in associate.
     */
    override suspend fun checkScreenChildrenToUpdate(screenIds: List<Long>) {

        val screenRecordings = getAllScreenRecording() ?: return
        val list = screenRecordings.filter { it.screenId in screenIds }

        val screenWithChildren = list.associate {
            it.screenId to (mutableListOf(it) + descendants(it.screenId, screenRecordings))
        }.filterValues { it.size > 1 }

        logService.logger.log("\uD83D\uDCBE checkScreenChildrenToUpdate: screenWithChildren size ${screenWithChildren.values.size}")

        val screenIdsToRemoveScreenshots = screenWithChildren.keys.toList()
        // Screenshots are pruned first for the parent screens, then for their qualifying
        // descendants.
        removeAllScreenshotsExceptFirst(screenIdsToRemoveScreenshots)

        // drop(1) removes the parent, which sits first in each list. Example: {1: [1, 2, 3]} where
        // 3 has hasParentFragment set gives children [2], so only screen 2 is pruned in the second
        // pass.
        val children = screenWithChildren.values.flatMap { recordings ->
            recordings.toMutableList().drop(1).filter { !it.hasParentFragment }
        }
        logService.logger.log("\uD83D\uDCBE checkScreenChildrenToUpdate screenIds: ${children.map { it.screenId }}")

        // Skips the second DAO call when no descendant qualifies.
        children.map { it.screenId }.takeIf { it.isNotEmpty() }?.let { removeAllScreenshotsExceptFirst(it) }
    }

    /**
     * Only entries of these six patch types pass the filter. Flow.first() waits for the first
     * emission and throws NoSuchElementException if the flow completes empty; that case and any
     * DAO error both return "".
     */
    override suspend fun filterCollections(screenId: Long): String {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::filterCollections method called")
            try {
                ScreenDaoImpl(logService).filterCollections(
                    screenId,
                    listOf(
                        PatchType.APP_MISC.value,
                        PatchType.DIMENSION.value,
                        PatchType.GOAL.value,
                        PatchType.SAMPLING_STATUS.value,
                        PatchType.SCREEN_START.value,
                        PatchType.SCREEN_END.value
                    )
                ).first()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY filterCollections error", e)
                ""
            }
        }
    }

    override suspend fun filterSessions(customAttribute: String): List<SessionRealm> {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::filterSessions method called")
            try {
                // An empty flow or a DAO error both give an empty list.
                SessionDaoImpl(logService).filterSessionsById(customAttribute).first()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY filterSessions error", e)
                Collections.emptyList()
            }
        }
    }

    /**
     * firstOrNull returns null when the flow emits nothing, while an error returns an empty list.
     * Callers such as checkScreenChildrenToUpdate only stop early on null.
     */
    override suspend fun getAllScreenRecording(): List<ScreenRecordingRealm>? {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getAllScreenRecording method called")
            try {
                ScreenRecordingDaoImpl(logService).getAllScreenRecording().firstOrNull()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getAllScreenRecording error", e)
                Collections.emptyList()
            }
        }
    }

    /**
     * Null means either that no cached config exists or that the read failed. Callers cannot tell
     * these apart.
     */
    override suspend fun getCacheConfig(): SdkConfigRealm? {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getCacheConfig method called.")
            try {
                val config = SdkConfigDaoImpl(logService).getCachedConfig().firstOrNull()
                config
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDEA8 RealmRepository::getCacheConfig method called with error $exception")
                null
            }
        }
    }

    override suspend fun getCollections(screenId: Long): String {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getCollections method called")
            try {
                // As in filterCollections, an empty flow or an error gives "".
                ScreenDaoImpl(logService).getCollections(screenId).first()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getCollections error", e)
                ""
            }
        }
    }

    /**
     * The DAO call returns the value directly rather than through a flow, and a failure gives "".
     */
    override suspend fun getLeadId(): String {
        return withContext(realmContext) {
            try {
                SessionDaoImpl(logService).getLeadId()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getLeadId error", e)
                ""
            }
        }
    }

    override suspend fun getScreenRecording(screenId: Long): ScreenRecordingRealm? {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getScreenRecording method called")
            try {
                // Null covers both a missing recording and a failed read.
                ScreenRecordingDaoImpl(logService).getScreenRecording(screenId).firstOrNull()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getCollections error", e)
                null
            }
        }
    }

    /**
     * An empty result gives null, but a failed read gives 0L. A caller that checks only for null
     * will take 0L as a real start time.
     */
    override suspend fun getScreenStartTime(screenId: Long): Long? {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getScreenStartTime method called")
            try {
                ScreenDaoImpl(logService).getScreenStartTime(screenId).firstOrNull()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY GetScreenStartTime error", e)
                0L
            }
        }
    }

    override suspend fun getSession(screenId: Long): SessionRealm? {
        return withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::getSession method called for screenId $screenId")
            try {
                // screenId is passed as given to the session DAO's lookup, and any failure gives
                // null.
                val session = SessionDaoImpl(logService).getSession(screenId)
                session
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY getSession error", exception)
                null
            }
        }
    }

    /**
     * This and the other remove and update methods below swallow DAO errors after logging them, so
     * the caller gets no failure signal.
     */
    override suspend fun removeAllScreenshotsExceptFirst(screenIds: List<Long>) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::removeAllScreenshotsExceptFirst method called")
            try {
                ScreenRecordingDaoImpl(logService).removeAllScreenshotsExceptFirst(screenIds)
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY removeAllScreenshotsExceptFirst error", e)
            }
        }
    }

    override suspend fun removeScreen(screenId: Long, screenName: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::removeScreen method called")
            try {
                ScreenDaoImpl(logService).removeScreen(screenId, screenName)
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY RemoveScreen error", exception)
            }
        }
    }

    override suspend fun removeScreenRecording(screenId: Long, screenName: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::removeScreenRecording method called")
            try {
                ScreenRecordingDaoImpl(logService).removeScreenRecording(screenId, screenName)
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY removeScreenRecording error", e)
            }
        }
    }

    override suspend fun removeSession(localSessionId: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::removeSession method called")
            try {
                SessionDaoImpl(logService).removeSession(localSessionId)
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY removeSession error", e)
            }
        }
    }

    /**
     * sessionDataSource.get() runs before withContext and outside the try, so its exceptions reach
     * the caller. Inside, the method builds a SCREEN_START entry and an APP_MISC entry and saves a
     * new screen holding both. It then links that screen to the current session by localSessionId,
     * so the screen is stored before the link exists.
     */
    override suspend fun saveAppMiscToScreen(
        screenId: Long,
        screenName: String,
        screenIndex: Int,
        screenUri: String,
        timestamp: Long,
        deviceTimestamp: String,
        screenWidth: Int?,
        screenHeight: Int?
    ) {
        val currentSession = sessionDataSource.get()

        logService.logger.log(
            "\uD83D\uDCBE RealmStack::saveAppMiscToScreen -> local session id: ${currentSession.localSessionId} | Screen name: $screenName | Screen index: $screenIndex"
        )

        withContext(realmContext) {
            try {
                // The start entry's last field is the current wall clock truncated to whole
                // seconds: 5_999 ms becomes 5. The timestamp parameter goes to ScreenRealm
                // instead.
                val collectionRealm = CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.SCREEN_START.value,
                    Json.encodeToString(
                        StartScreen.serializer(),
                        StartScreen(
                            screenName,
                            screenIndex,
                            TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                        )
                    )
                )
                val screenDao = ScreenDaoImpl(logService)
                logService.logger.log("\uD83D\uDCBE RealmRepository::saveAppMiscToScreen -> | screen: $screenName")
                // START OF APP MISC
                val appMiscCollection = CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.APP_MISC.value,
                    Json.encodeToString(
                        FeatureAppMisc.serializer(),
                        FeatureAppMisc(
                            sV = deviceTimestamp,
                            o = screenUri
                        ).apply {
                            // apply logs the object and returns it unchanged for encoding.
                            logService.logger.log("\uD83D\uDCBE RealmStack::saveAppMiscToScreen ->  appMisc: $this")
                        }
                    )
                )

                val screenRealm = ScreenRealm(
                    screenId, timestamp, screenName, 0L, 0L, screenWidth, screenHeight
                )
                logService.logger.log("\uD83D\uDCBE RealmStack::saveAppMiscToScreen -> NEW SCREEN | screen: $screenName | screenId: $screenId")
                // Both entries are wrapped in one RealmList, start entry first, and added together
                // with the new screen.
                screenDao.addCollectionsToScreen(
                    screenRealm,
                    RealmList(
                        collectionRealm,
                        appMiscCollection
                    )
                )
                SessionDaoImpl(logService).addScreenToSession(currentSession.localSessionId, screenRealm)
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY SaveAppMisc error", exception)
            }
        }
    }

    override suspend fun saveCollection(screenId: Long, collectionType: CollectionType) {
        logService.logger.log("\uD83D\uDCBE REALM STACK saveCollection screenId")
        withContext(realmContext) {
            try {
                val screenDao = ScreenDaoImpl(logService)
                val collection = getCollection(collectionType, screenId)
                logService.logger.log("\uD83D\uDCBE collection ${collection.data}")
                // Skips the placeholders that getCollection returns for touch events without an
                // action and for unlisted types.
                if (collection.data.isNotEmpty()) {
                    screenDao.addCollectionToScreen(screenId, collection)
                }
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM STACK saveCollection", exception)
            }
        }
    }

    /**
     * Unlike saveCollection, every mapped result is added, placeholders included. The whole loop
     * sits in one try, so the first failing add stops the rest, and the earlier adds are not
     * undone here.
     */
    override suspend fun saveCollections(screenId: Long, collectionTypes: List<CollectionType>) {
        logService.logger.log("\uD83D\uDCBE REALM STACK saveCollections screenId $screenId")
        withContext(realmContext) {
            try {
                val screenDao = ScreenDaoImpl(logService)
                collectionTypes.map {
                    getCollection(
                        collectionType = it,
                        screenId = screenId
                    )
                }.forEach {
                    screenDao.addCollectionToScreen(screenId, it)
                }
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM STACK saveCollection", exception)
            }
        }
    }

    override suspend fun saveCollections(screenIds: List<Long>, collections: Map<Long, List<CollectionType>>) {
        logService.logger.log("\uD83D\uDCBE REALM STACK saveCollections screenIds $screenIds")
        withContext(realmContext) {
            try {
                val screenDao = ScreenDaoImpl(logService)
                // Each map value is converted with its own key as the screen id, so touch-event
                // first fields are derived from the matching screen. screenIds and the converted
                // map are passed to the DAO separately.
                val collectionRealms = collections.mapValues { (screenId, collectionTypes) ->
                    collectionTypes.map {
                        getCollection(
                            collectionType = it,
                            screenId = screenId
                        )
                    }
                }
                screenDao.addCollectionsToScreens(screenIds, collectionRealms)
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM STACK saveCollection", exception)
            }
        }
    }

    override suspend fun saveConfig(config: SdkConfigRealm) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::saveConfig method called")
            try {
                // The config is handed to the DAO as given, and a failure is only logged.
                val sdkConfigDao = SdkConfigDaoImpl(logService)
                sdkConfigDao.saveConfig(config)
            } catch (exception: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY Saving SDK config error.", exception)
            }
        }
    }

    override suspend fun saveCustomer(customer: Customer) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::saveCustomer method called with customer $customer")
            try {
                val customerDao = CustomerDaoImpl(logService)
                // A customer is inserted only when none exists with the same accountId and
                // propertyId. Saving an existing customer again changes nothing.
                val customerRealm = customerDao.findCustomer(customer.accountId, customer.propertyId).firstOrNull()
                if (customerRealm == null) {
                    customerDao.saveCustomer(CustomerRealm(0L, customer.accountId, customer.propertyId))
                }
            } catch (e: java.lang.Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY SaveCustomer error", e)
            }
        }
    }

    override suspend fun saveEndScreen(screenId: Long, screenName: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::saveEndScreen method called")
            try {
                val screenDao = ScreenDaoImpl(logService)
                logService.logger.log("\uD83D\uDCBE saveEndScreen screenId: $screenId")
                // first() throws when the flow emits nothing, and that lands in the catch below. A
                // null start time skips the update entirely.
                val startTime = screenDao.getScreenStartTime(screenId).first()
                logService.logger.log("\uD83D\uDCBE saveEndScreen screenId: $screenId | screenName: $screenName")
                logService.logger.log("\uD83D\uDCBE saveEndScreen screen startTime: ${screenDao.getScreenStartTime(screenId)}")
                // The SCREEN_END entry carries empty data and is built before the null check, so
                // it is only stored when a start time exists.
                val collection = CollectionRealm(
                    System.nanoTime(),
                    Date().time,
                    PatchType.SCREEN_END.value,
                    ""
                )
                if (startTime != null) {
                    val endTime = Date().time
                    // Duration is in milliseconds from wall-clock times. Example: start 10_000 and
                    // end 12_500 store 2_500 as time and 12_500 as the end.
                    val time = (endTime - startTime)
                    screenDao.updateScreen(screenId, endTime, time, collection)
                }
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY SaveEndScreen error", e)
            }
        }
    }

    override suspend fun saveScreenshots(recordings: List<ScreenInfo>, screenInfoList: List<ScreenRecording>) {
        logService.logger.log("\uD83D\uDCBE REALM STACK saveScreenshots")
        withContext(realmContext) {
            try {
                val screenRecordingDao = ScreenRecordingDaoImpl(logService)
                // Both lists go to the DAO unchanged and in the same order as this method's
                // parameters.
                screenRecordingDao.addScreenshotsToScreen(recordings, screenInfoList)
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM STACK saveScreenshots", e)
            }
        }
    }

    override suspend fun saveScrollAttention(screenId: Long, scrollAttention: List<Attention>) {
        logService.logger.log("\uD83D\uDCBE REALM STACK saveScrollAttention screenId $screenId $scrollAttention")
        withContext(realmContext) {
            try {
                // The continuation is given this repository, the attention list and the screen id,
                // then invoked at once on realmContext. Anything it throws is logged here.
                SaveScrollAttentionContinuation(this@RealmRepository, scrollAttention, screenId)()
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM STACK saveScrollAttention", e)
            }
        }
    }

    override suspend fun saveSession(customer: Customer, localSessionId: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::saveSession method called")
            try {
                logService.logger.log(
                    "\uD83D\uDCBE RealmRepository::saveSession localSessionId: " +
                            "${customer.sessionId} size: ${customer.sessionId.length}"
                )
                // The session is built from customer.sessionId and the given localSessionId, with
                // its start date set to now. It is attached to the customer found by accountId
                // only.
                val sessionRealm = SessionRealm(customer.sessionId, localSessionId).apply {
                    startDate = Date()
                }
                val customerDao = CustomerDaoImpl(logService)
                customerDao.addSessionToCustomer(customer.accountId, sessionRealm)
            } catch (e: java.lang.Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY SaveSession error", e)
            }
        }
    }

    override suspend fun updateAppMiscellaneous(screenId: Long, appState: String) {
        withContext(realmContext) {
            logService.logger.log("\uD83D\uDCBE RealmRepository::updateAppMiscellaneous method called")
            try {
                ScreenDaoImpl(logService).updateAppMiscellaneous(screenId, appState)
            } catch (e: Exception) {
                logService.logger.log("\uD83D\uDCBE REALM REPOSITORY updateAppMiscellaneous error", e)
            }
        }
    }

    /**
     * Collects dependencies before construction. appContext is checked in build, while logService
     * and sessionDataSource are lateinit, so leaving either unset throws
     * UninitializedPropertyAccessException in build. realmContext defaults to Dispatchers.IO, and
     * every setter returns the builder for chaining.
     */
    class Builder {
        private var context: Context? = null
        private lateinit var logService: LogService
        private var realmContext: CoroutineContext = Dispatchers.IO
        private lateinit var sessionDataSource: SessionDataSource

        fun appContext(appContext: Context) = apply { this.context = appContext }

        fun logService(logService: LogService) = apply { this.logService = logService }

        fun sessionDataSource(sessionDataSource: SessionDataSource) = apply { this.sessionDataSource = sessionDataSource }

        fun realmContext(realmContext: CoroutineContext) = apply { this.realmContext = realmContext }

        fun build(): RealmRepository {
            // require throws IllegalArgumentException when no context was set.
            require(context != null) { "`appContext` is required" }
            // Constructing the repository runs init, so keystore, preference and Realm setup
            // happen on the thread that calls build.
            return RealmRepository(
                context = context!!,
                realmContext = realmContext,
                sessionDataSource = sessionDataSource,
                logService = logService
            )
        }
    }

    companion object {
        /**
         * Entry point for building an instance, since the constructor is private.
         */
        fun builder() = Builder()
    }
}
