/*
 * Persists screens and their recorded collection entries in the default Realm, and turns them into
 * JSON for sending. Write methods look up a ScreenRealm by id inside a transaction and change its
 * collections or fields. getCollections and filterCollections copy a screen out of Realm and map
 * each stored entry through serializeSessionData. That method decodes the entry's JSON by its type
 * and makes its time offset relative to the screen start. The results are sorted by offset, the
 * end-of-screen entry is moved last, and the list is encoded with the polymorphic `json` instance.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.common.enums.PatchType
import com.zalbetia.dxa.core.data.models.Attention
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
import com.zalbetia.dxa.core.data.models.StartScreen
import com.zalbetia.dxa.core.data.models.TouchEvent
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeAppMisc
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeBase
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeCrash
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeDimension
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeEndScreen
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeFieldView
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeFieldViewError
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeFormMeta
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeFormView
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeFormViewError
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeGoal
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeHttpError
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeInternalHttpError
import com.zalbetia.dxa.core.data.models.api.SessionDataTypePerformance
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeSamplingStatus
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeScrollAttention
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeStartScreen
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeTouchEnd
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeTouchMove
import com.zalbetia.dxa.core.data.models.api.SessionDataTypeTouchStart
import com.zalbetia.dxa.core.data.models.realm.CollectionRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.features.FeatureAppMisc
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.executeTransactionAwait
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

class ScreenDaoImpl(private val logService: LogService) : ScreenDao {
  /**
   * A single Json instance serves both decoding and encoding. ignoreUnknownKeys lets stored
   * payloads carry fields that the model classes do not declare.
   */
  private val json = Json {
    ignoreUnknownKeys = true

    // setup polymorphic serializer
    serializersModule = SerializersModule {
      // Registers each subclass that serializeSessionData can build, so a list typed as
      // SessionDataTypeBase is encoded according to each item's concrete class.
      polymorphic(SessionDataTypeBase::class) {
        subclass(SessionDataTypeAppMisc::class, SessionDataTypeAppMisc.serializer())
        subclass(SessionDataTypeTouchStart::class, SessionDataTypeTouchStart.serializer())
        subclass(SessionDataTypeTouchEnd::class, SessionDataTypeTouchEnd.serializer())
        subclass(SessionDataTypeTouchMove::class, SessionDataTypeTouchMove.serializer())
        subclass(SessionDataTypeEndScreen::class, SessionDataTypeEndScreen.serializer())
        subclass(SessionDataTypeStartScreen::class, SessionDataTypeStartScreen.serializer())
        subclass(SessionDataTypeGoal::class, SessionDataTypeGoal.serializer())
        subclass(SessionDataTypeDimension::class, SessionDataTypeDimension.serializer())
        subclass(SessionDataTypePerformance::class, SessionDataTypePerformance.serializer())
        subclass(SessionDataTypeFormMeta::class, SessionDataTypeFormMeta.serializer())
        subclass(SessionDataTypeFormView::class, SessionDataTypeFormView.serializer())
        subclass(SessionDataTypeFieldView::class, SessionDataTypeFieldView.serializer())
        subclass(SessionDataTypeFormViewError::class, SessionDataTypeFormViewError.serializer())
        subclass(SessionDataTypeFieldViewError::class, SessionDataTypeFieldViewError.serializer())
        subclass(SessionDataTypeSamplingStatus::class, SessionDataTypeSamplingStatus.serializer())
        subclass(SessionDataTypeScrollAttention::class, SessionDataTypeScrollAttention.serializer())
        subclass(SessionDataTypeCrash::class, SessionDataTypeCrash.serializer())
        subclass(SessionDataTypeHttpError::class, SessionDataTypeHttpError.serializer())
        subclass(SessionDataTypeInternalHttpError::class, SessionDataTypeInternalHttpError.serializer())
      }
    }
  }

  // helpers ################################

  private fun serializeSessionData(
    collection: CollectionRealm,
    startTime: Long
  ): SessionDataTypeBase {
    // an offset of exactly one second is taken as it is, others are made relative to the screen start
    val offset = when {
      // Worked examples: timeOffset 5000 with startTime 3000 gives 2000. timeOffset 2000 with
      // startTime 3000 would go negative and becomes 0. timeOffset 1000 stays 1000 whatever
      // startTime is, which filterCollections relies on for its end-screen entries.
      collection.timeOffset == 1000L -> collection.timeOffset
      collection.timeOffset - startTime >= 0 -> collection.timeOffset - startTime
      else -> 0L
    }

    // The branch is chosen by the stored type string, and `data` is decoded with the model
    // serializer that matches that type. Malformed JSON makes the decode throw. A type with no
    // branch throws AssertionError, so any caller fails on an unknown type.
    return when (collection.type) {
      PatchType.APP_MISC.value -> SessionDataTypeAppMisc(
        json.decodeFromString(FeatureAppMisc.serializer(), collection.data),
        offset,
        PatchType.APP_MISC.value
      )

      // Each touch entry holds one event, which is wrapped in a single-item list because the touch
      // wrappers take lists.
      PatchType.TOUCH_BEGIN.value -> SessionDataTypeTouchStart(
        listOf(json.decodeFromString(TouchEvent.serializer(), collection.data)),
        offset,
        PatchType.TOUCH_BEGIN.value
      )

      PatchType.TOUCH_MOVE.value -> SessionDataTypeTouchMove(
        listOf(json.decodeFromString(TouchEvent.serializer(), collection.data)),
        offset,
        PatchType.TOUCH_MOVE.value
      )

      PatchType.TOUCH_END.value -> SessionDataTypeTouchEnd(
        listOf(json.decodeFromString(TouchEvent.serializer(), collection.data)),
        offset,
        PatchType.TOUCH_END.value
      )

      // The stored data of an end-screen entry is not read; the payload is always an empty string.
      PatchType.SCREEN_END.value -> SessionDataTypeEndScreen(
        "",
        offset,
        PatchType.SCREEN_END.value
      )

      PatchType.SCREEN_START.value -> SessionDataTypeStartScreen(
        json.decodeFromString(StartScreen.serializer(), collection.data),
        offset,
        PatchType.SCREEN_START.value
      )

      PatchType.GOAL.value -> SessionDataTypeGoal(
        json.decodeFromString(Goal.serializer(), collection.data),
        offset,
        PatchType.GOAL.value
      )

      PatchType.DIMENSION.value -> SessionDataTypeDimension(
        json.decodeFromString(CustomDimension.serializer(), collection.data),
        offset,
        PatchType.DIMENSION.value
      )

      PatchType.PERFORMANCE.value -> SessionDataTypePerformance(
        json.decodeFromString(Performance.serializer(), collection.data),
        offset,
        PatchType.PERFORMANCE.value
      )

      PatchType.FORM_META.value -> SessionDataTypeFormMeta(
        json.decodeFromString(FormMeta.serializer(), collection.data),
        offset,
        PatchType.FORM_META.value
      )

      PatchType.FORM_VIEW.value -> SessionDataTypeFormView(
        json.decodeFromString(FormView.serializer(), collection.data),
        offset,
        PatchType.FORM_VIEW.value
      )

      PatchType.FIELD_VIEW.value -> SessionDataTypeFieldView(
        json.decodeFromString(FieldView.serializer(), collection.data),
        offset,
        PatchType.FIELD_VIEW.value
      )

      PatchType.FORM_VIEW_ERROR.value -> SessionDataTypeFormViewError(
        json.decodeFromString(FormViewError.serializer(), collection.data),
        offset,
        PatchType.FORM_VIEW_ERROR.value
      )

      PatchType.FIELD_VIEW_ERROR.value -> SessionDataTypeFieldViewError(
        json.decodeFromString(FieldViewError.serializer(), collection.data),
        offset,
        PatchType.FIELD_VIEW_ERROR.value
      )

      PatchType.SAMPLING_STATUS.value -> SessionDataTypeSamplingStatus(
        json.decodeFromString(SamplingStatus.serializer(), collection.data),
        offset,
        PatchType.SAMPLING_STATUS.value
      )

      // Scroll attention is the only type whose data holds a JSON array, so it is decoded with a
      // ListSerializer.
      PatchType.SCROLL_ATTENTION.value -> SessionDataTypeScrollAttention(
        json.decodeFromString(
          ListSerializer(Attention.serializer()),
          collection.data
        ),
        offset,
        PatchType.SCROLL_ATTENTION.value
      )
      PatchType.CRASH.value -> SessionDataTypeCrash(
        json.decodeFromString(Crash.serializer(), collection.data),
        offset,
        PatchType.CRASH.value
      )
      PatchType.HTTP_ERROR.value -> SessionDataTypeHttpError(
        json.decodeFromString(HttpError.serializer(), collection.data),
        offset,
        PatchType.HTTP_ERROR.value
      )
      PatchType.INTERNAL_HTTP_ERROR.value -> SessionDataTypeInternalHttpError(
        json.decodeFromString(InternalHttpError.serializer(), collection.data),
        offset,
        PatchType.INTERNAL_HTTP_ERROR.value
      )

      PatchType.CRASH.value -> SessionDataTypeCrash(
        json.decodeFromString(Crash.serializer(), collection.data),
        offset,
        PatchType.CRASH.value
      )

      PatchType.HTTP_ERROR.value -> SessionDataTypeHttpError(
        json.decodeFromString(HttpError.serializer(), collection.data),
        offset,
        PatchType.HTTP_ERROR.value
      )

      PatchType.INTERNAL_HTTP_ERROR.value -> SessionDataTypeInternalHttpError(
        json.decodeFromString(InternalHttpError.serializer(), collection.data),
        offset,
        PatchType.INTERNAL_HTTP_ERROR.value
      )

      else -> throw AssertionError()
    }
  }

  /**
   * Moves the first SCREEN_END entry to the tail and keeps the order of everything else. Example:
   * [start, endScreen, touch] first becomes [start, endScreen, touch, endScreen], and removing
   * index 1 leaves [start, touch, endScreen]. The earlier index stays valid because the copy is
   * appended after it.
   */
  private fun putEndScreenLast(sessionDataList: MutableList<SessionDataTypeBase>) {
    val endScreenIndex = sessionDataList.indexOfFirst { it.t == PatchType.SCREEN_END.value }
    if (endScreenIndex != -1) {
      sessionDataList.add(sessionDataList[endScreenIndex])
      sessionDataList.removeAt(endScreenIndex)
    }
  }

  // ScreenDao functions ####################

  override suspend fun addCollectionToScreen(screenId: Long, collection: CollectionRealm) {
    // Appends one entry to an existing screen. A missing screen is logged and the entry is not
    // stored.
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        val screen = r.where(ScreenRealm::class.java)
          .equalTo("id", screenId)
          .findFirst()

        if (screen != null) {
          screen.collections.add(collection)
          logService.logger.log(
            "\uD83D\uDCBE ScreenDao::addCollectionToScreen ${screen.name} collection: ${collection.data}"
          )
        } else {
          logService.logger.log(
            "\uD83D\uDEA8 Error ScreenDao::addCollectionToScreen -> Screen with id $screenId does not exist."
          )
        }
      }
    }
  }

  override suspend fun addCollectionsToScreen(
    screen: ScreenRealm,
    collections: RealmList<CollectionRealm>
  ) {
    // The screen is used as passed, with no lookup by id. Every entry is logged before all of them
    // are appended together in one transaction.
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait {
        for (collection in collections) {
          logService.logger.log(
            "\uD83D\uDCBE ScreenDao::addCollectionsToScreen ${screen.name} collection type: ${collection.type} data: ${collection.data} offset: ${collection.timeOffset}"
          )
        }
        screen.collections.addAll(collections)
      }
    }
  }

  override fun addCollectionsToScreen(
    screenId: Long,
    collections: RealmList<CollectionRealm>
  ) {
    // This overload blocks through executeTransaction rather than suspending. When the id has no
    // screen, the log lines show a null name and addAll is skipped through the safe calls.
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransaction { r ->
        val screen = r.where(ScreenRealm::class.java).equalTo("id", screenId).findFirst()
        for (collection in collections) {
          logService.logger.log(
            "\uD83D\uDCBE ScreenDao::addCollectionsToScreen ${screen?.name} collection id: ${collection.id} type: ${collection.type} data: ${collection.data} offset: ${collection.timeOffset}"
          )
        }
        screen?.collections?.addAll(collections)
      }
    }
  }

  override fun addCollectionsToScreens(
    screenIds: List<Long>,
    realmCollections: Map<Long, List<CollectionRealm>>
  ) {
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransaction { r ->
        for (screenId in screenIds) {
          // Entries with an empty data string are dropped before storing. An id with no key in the
          // map gets an empty list, so its screen is left as it is. All screens are updated in one
          // transaction, and ids without a stored screen are skipped.
          val collections = realmCollections[screenId]?.mapNotNull { collection ->
            logService.logger.log(
              "\uD83D\uDCBE screenId $screenId collection type ${collection.type}  data ${collection.data} offset ${collection.timeOffset}"
            )
            if (collection.data.isNotEmpty()) collection else null
          } ?: emptyList()
          // The filtered entries are copied into a RealmList so that addAll on the managed list
          // receives a Realm collection.
          val realmCollectionList = RealmList(*collections.toTypedArray())
          val screen = r.where(ScreenRealm::class.java).equalTo("id", screenId)
            .findFirst()
          for (collection in realmCollectionList) {
            logService.logger.log(
              "\uD83D\uDCBE ScreenDao::addCollectionsToScreen ${screen?.name} collection id: ${collection.id} type: ${collection.type} data: ${collection.data} offset: ${collection.timeOffset}"
            )
          }
          screen?.collections?.addAll(realmCollectionList)
        }
      }
    }
  }

  /**
   * The flow sends one JSON array and then stays open until the collector cancels. The Realm
   * instance is closed before that wait. A missing screen or no matching types gives "[]".
   */
  override fun filterCollections(screenId: Long, patchTypes: List<String>): Flow<String> = callbackFlow {
    Realm.getDefaultInstance().use { realm ->
      val sessionDataList = mutableListOf<SessionDataTypeBase>()
      val screen = realm.where(ScreenRealm::class.java).equalTo("id", screenId).findFirst()
      // Working on a detached copy means the offset change below is never written back to Realm.
      screen?.let { realm.copyFromRealm(it) }?.let { s ->
        for (collection in s.collections) {
          if (collection.type in patchTypes) {
            val newOffset =
              if (collection.type == PatchType.SCREEN_END.value) {
                // The end-screen offset is set to exactly one second, and serializeSessionData
                // keeps that value as it is. This entry therefore sorts at o = 1000 before
                // putEndScreenLast moves it to the tail. Both branches pass s.startTime.
                collection.timeOffset = TimeUnit.SECONDS.toMillis(1)
                s.startTime
              } else s.startTime

            val sessionData = serializeSessionData(collection, newOffset)
            sessionDataList.add(sessionData)
          }
        }
      }

      if (sessionDataList.size > 1) {
        // sortBy is stable, so entries with equal offsets keep their stored order.
        sessionDataList.sortBy { it.o }
      }

      logService.logger.log("\uD83D\uDCBE ScreenDao::filterCollections BEFORE sessionDataList $sessionDataList")
      // The end-screen entry must be moved after sorting; otherwise sorting by offset could place
      // it before later events.
      putEndScreenLast(sessionDataList)
      logService.logger.log("\uD83D\uDCBE ScreenDao::filterCollections AFTER sessionDataList $sessionDataList")

      trySend(json.encodeToString(ListSerializer(SessionDataTypeBase.serializer()), sessionDataList))
    }
    awaitClose { cancel() }
  }

  override fun getCollections(screenId: Long): Flow<String> = callbackFlow {
    Realm.getDefaultInstance().use { realm ->
      val sessionDataList = mutableListOf<SessionDataTypeBase>()
      val screen =
        realm.where(ScreenRealm::class.java)
          .equalTo("id", screenId)
          .findFirst()

      screen?.let { realm.copyFromRealm(it) }?.let { s ->
        for (collection in s.collections) {
          val sessionData = serializeSessionData(collection, s.startTime)
          sessionDataList.add(sessionData)
        }

        // Only the copied entries are checked; nothing is added to Realm here.
        val endScreenFound = s.collections.find {
          it.type == PatchType.SCREEN_END.value
        }

        logService.logger.log("\uD83D\uDCBE ScreenDao::endScreenFound $endScreenFound")

        val lastCollection = s.collections.lastOrNull()
        // A screen whose entries have no SCREEN_END gets a synthetic one built from the last
        // entry's timeOffset and an empty payload. Its id comes from System.nanoTime(). A screen
        // with no entries gets none, so the result is "[]".
        if (endScreenFound == null && lastCollection != null) {
          val sessionData = serializeSessionData(
            CollectionRealm(System.nanoTime(), lastCollection.timeOffset, PatchType.SCREEN_END.value, ""),
            s.startTime
          )
          sessionDataList.add(sessionData)
        }
      }

      // The same ordering steps as in filterCollections follow: sort by offset, then move the end
      // screen last, so the JSON always ends with it when it exists.
      if (sessionDataList.size > 1) {
        sessionDataList.sortBy {
          it.o
        }
      }

      logService.logger.log("\uD83D\uDCBE ScreenDao::getCollections BEFORE sessionDataList ${sessionDataList}")
      putEndScreenLast(sessionDataList)
      logService.logger.log("\uD83D\uDCBE ScreenDao::getCollections AFTER sessionDataList ${sessionDataList}")

      trySend(json.encodeToString(ListSerializer(SessionDataTypeBase.serializer()), sessionDataList))
    }
    awaitClose { cancel() }
  }

  override fun getScreenStartTime(id: Long): Flow<Long?> = callbackFlow {
    Realm.getDefaultInstance().use { realm ->
      logService.logger.log("\uD83D\uDCBE ScreenDao::getScreen -> screenId:  $id")

      val screen = realm.where(ScreenRealm::class.java).equalTo("id", id).findFirst()
      // The flow emits null when no screen has this id. The start time is read from a detached
      // copy.
      trySend(screen?.let { realm.copyFromRealm(it).startTime })
    }
    awaitClose { cancel() }
  }

  override suspend fun removeScreen(screenId: Long, screenName: String) {
    logService.logger.log(
      "\uD83D\uDCBE ScreenDao::removeScreen -> " +
        "screenId: $screenId | screenName: $screenName"
    )
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        val screen = r.where(ScreenRealm::class.java).equalTo("id", screenId).findFirst()
        // The screen's linked entries must be deleted first, because deleting the screen object
        // alone leaves them stored in Realm. This step matches on id only.
        if (screen != null) screen.collections.deleteAllFromRealm()

        val screens = r.where(ScreenRealm::class.java)
          .equalTo("id", screenId)
          .equalTo("name", screenName)
          .findAll()
        // Deletes only screens that match both id and name. When the name differs, the entries
        // above are still removed but the screen row stays.
        screens.deleteAllFromRealm()
      }
    }
  }

  override suspend fun updateAppMiscellaneous(id: Long, screenSize: String) {
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        val screen = r.where(ScreenRealm::class.java)
          .equalTo("id", id)
          .findFirst()

        // Only the first APP_MISC entry is changed. Its JSON is decoded, ss is replaced with the
        // new screen size, and the entry is re-encoded in place inside the transaction.
        val appMisc = screen?.collections?.find { collection ->
          collection.type == PatchType.APP_MISC.value
        }

        // The log line also fires when the screen exists but has no APP_MISC entry.
        appMisc?.apply {
          val featureAppMisc = json.decodeFromString(FeatureAppMisc.serializer(), this.data)
          featureAppMisc.ss = screenSize
          this.data = json.encodeToString(FeatureAppMisc.serializer(), featureAppMisc)
        } ?: logService.logger.log("\uD83D\uDCBE \uD83D\uDEA8 Error ScreenDao::updateAppMiscellaneous -> Screen with id $id does not exist.")
      }
    }
  }

  override suspend fun updateScreen(
    id: Long,
    endTime: Long,
    totalTime: Long,
    collection: CollectionRealm
  ) {
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        val screen = r.where(ScreenRealm::class.java).equalTo("id", id).findFirst()
        // endTime, totalTime and the new entry are written in one transaction, so either all three
        // are applied or none. A missing screen is only logged.
        if (screen != null) {
          screen.endTime = endTime
          screen.totalTime = totalTime
          screen.collections.add(collection)
        } else
          logService.logger.log(
            "\uD83D\uDCBE \uD83D\uDEA8 Error ScreenDao::updateScreen -> Screen with id $id does not exist."
          )
      }
    }
  }
}
