/*
 * Stores and reads screen recordings and their screenshots in the default Realm, keyed by
 * screenId. Each call opens its own Realm instance and closes it through use. Writes run inside
 * executeTransactionAwait. Reads copy managed objects out with copyFromRealm before the instance
 * closes, so callers get detached objects. Records are written whole by addScreenshotsToScreen,
 * trimmed to a single screenshot by removeAllScreenshotsExceptFirst, and deleted together with
 * their screenshots by removeScreenRecording.
 */
package com.zalbetia.dxa.core.data.dao.realm

import com.zalbetia.dxa.common.internal.models.ScreenInfo
import com.zalbetia.dxa.core.data.models.ScreenRecording
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.ScreenshotRealm
import com.zalbetia.dxa.core.log.LogService
import io.realm.Realm
import io.realm.RealmList
import io.realm.kotlin.executeTransactionAwait
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import java.util.concurrent.TimeUnit

internal class ScreenRecordingDaoImpl(private val logService: LogService) : ScreenRecordingDao {

  override suspend fun addScreenshotsToScreen(screens: List<ScreenInfo>, recordings: List<ScreenRecording>) {
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        val map = screens.zip(recordings)
        map.forEach { (screenInfo, screenRecording) ->
          val screenRecordingRealm = ScreenRecordingRealm(
            screenId = screenInfo.id,
            screenName = screenInfo.name,
            type = screenInfo.type.value,
            hasParentFragment = screenInfo.hasParentFragment,
            parent = screenInfo.parent,
            rootFilePath = screenRecording.rootFile.absolutePath
          )
          // Each screenshot becomes an unmanaged ScreenshotRealm built from its absolute path and
          // its focus time in nanoseconds, then is spread into a RealmList.
          val screenshots = RealmList(*screenRecording.screenshots.map { screenshotItem ->
            val filePath = screenshotItem.file.absolutePath
            val focusTime = screenshotItem.focusTimeInNanos
            val newScreenshotRealm = ScreenshotRealm(filePath, focusTime)
            logService.logger.log("💾 REALM STACK saveScreenshots newScreenshotRealm: $newScreenshotRealm")
            newScreenshotRealm
          }.toList().toTypedArray())
          // The stored record is a fresh copy carrying only the new screenshots
          val newScreenRecordingRealm = ScreenRecordingRealm(screenId = screenRecordingRealm.screenId).apply {
            screenName = screenRecordingRealm.screenName
            type = screenRecordingRealm.type
            hasParentFragment = screenRecordingRealm.hasParentFragment
            parent = screenRecordingRealm.parent
            rootFilePath = screenRecordingRealm.rootFilePath
          }
          screenshots.forEach { logService.logger.log("💾 ScreenRecordingDao::addScreenshotsToScreen filepath: ${it?.filePath} | focusTime: ${it?.focusTime}") }
          newScreenRecordingRealm.screenshots.addAll(screenshots)
          // All pairs are written in one transaction, so if one insert throws, the transaction is
          // cancelled and none of the pairs is stored.
          r.insertOrUpdate(newScreenRecordingRealm)
        }
      }
    }
  }

  override fun getAllScreenRecording(): Flow<RealmList<ScreenRecordingRealm>?> {
    return callbackFlow {
      // copyFromRealm runs before use closes the instance, so the emitted list stays readable
      // afterwards; when no record matches, an empty list is sent.
      Realm.getDefaultInstance().use { realm ->
        realm.where(ScreenRecordingRealm::class.java).findAll()
          ?.let { RealmList(*realm.copyFromRealm(it).toList().toTypedArray()) }
          .let { trySend(it) }
      }
      // Only one detached snapshot is sent, not live updates; the flow stays open until the
      // collector stops.
      awaitClose { cancel() }
    }
  }

  override fun getScreenRecording(screenId: Long): Flow<ScreenRecordingRealm?> {
    return callbackFlow {
      // findFirst gives null when no record has this screenId, and that null is emitted as the
      // single value.
      Realm.getDefaultInstance().use { realm ->
        realm.where(ScreenRecordingRealm::class.java).equalTo("screenId", screenId).findFirst()
          ?.let { realm.copyFromRealm(it) }
          .let { trySend(it) }
      }
      awaitClose { cancel() }
    }
  }

  override suspend fun removeAllScreenshotsExceptFirst(screenIds: List<Long>) {
    logService.logger.log("💾 ScreenRecordingDao::removeAllScreenshotsExceptFirst -> screenId: $screenIds")
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        screenIds.forEach { screenId ->
          r.where(ScreenRecordingRealm::class.java).equalTo("screenId", screenId).findFirst()?.takeIf { it.screenshots.isNotEmpty() }?.let { screenRecording ->
            val newScreenshot = screenRecording.screenshots.subList(0, 1)[0]
            // The first screenshot is kept with a focus time of one second
            newScreenshot?.focusTime = TimeUnit.SECONDS.toNanos(1L)
            // Then, we remove all other screenshots
            screenRecording.screenshots.removeAll(screenRecording.screenshots.subList(1, screenRecording.screenshots.count()).toList())
          }
        }
      }
    }
  }

  override suspend fun removeScreenRecording(screenId: Long, screenName: String) {
    // screenName is used only in this log line; matching uses screenId alone.
    logService.logger.log("💾 ScreenRecordingDao::removeScreen -> screenId: $screenId | screenName: $screenName")
    Realm.getDefaultInstance().use { realm ->
      realm.executeTransactionAwait { r ->
        r.where(ScreenRecordingRealm::class.java).equalTo("screenId", screenId).findFirst()?.let {
          // Deleting the screenshot objects first is needed because deleting the record below does
          // not delete the objects its list points to.
          it.screenshots.deleteAllFromRealm()
        }
        // findAll deletes every record with this screenId and does nothing when none exists.
        r.where(ScreenRecordingRealm::class.java).equalTo("screenId", screenId).findAll().deleteAllFromRealm()
      }
    }
  }

}
