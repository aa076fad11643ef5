/*
 * Holds one ScreenRecording per screen id in a process-wide concurrent map, with its root folder
 * and captured screenshots. Before the screenshot-taking put overload appends a screenshot, it
 * rewrites the previous last one so its focus time becomes a duration instead of a start point.
 * updateLast does the same for the final screenshot. clear deletes the folder from disk and drops
 * the entry.
 */
package com.zalbetia.dxa.core.screen

import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.core.data.models.ScreenRecording
import com.zalbetia.dxa.core.data.models.ScreenshotData
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal object ScreenRecordingDataSource {

    private val recordings = ConcurrentHashMap<Long, ScreenRecording>()

    fun clear(screenId: Long, logger: Logger, force: Boolean = false) {
        // With force the folder stays on disk and the entry is removed anyway. Otherwise a missing
        // recording, a missing folder or a successful recursive delete all count as deleted, and a
        // failed delete keeps the entry.
        val isFolderDeleted = if (force) false else recordings[screenId]?.rootFile
            ?.let { if (it.exists()) it.deleteRecursively() else true } ?: true
        logger.log("folder for screenId: $screenId was deleted: $isFolderDeleted")
        if (isFolderDeleted || force) recordings.remove(screenId)
    }

    fun get(screenId: Long): ScreenRecording? = recordings[screenId]

    /**
     * Returns the live map itself, so callers that change it change this store.
     */
    fun get(): ConcurrentHashMap<Long, ScreenRecording> = recordings

    fun put(screenId: Long, file: File) {
        recordings[screenId] = ScreenRecording(rootFile = file)
    }

    fun put(screenId: Long, file: File, screenshot: ScreenshotData) {
        // With an existing recording, the new screenshot's time closes the previous last
        // screenshot before it is appended. With none, a recording is created with only this
        // screenshot and file as its root.
        recordings[screenId]?.let { recording ->
            with(recording.screenshots!!) {
                // On Flutter the start focus time is used instead of the focus time.
                val isFlutter = SessionDataSource.get().platform.type == PlatformType.FLUTTER
                val focusTimeInNanos =
                    if (isFlutter) screenshot.startFocusTimeInMillis else screenshot.focusTimeInNanos
                // Example: the last screenshot holds 1000 and the new one holds 1600, so the last
                // becomes 600 and the new one is added still holding 1600; on Flutter the
                // startFocusTimeInMillis values take part instead.
                applyFocusTimeToLast(focusTimeInNanos)
                add(screenshot)
            }
        } ?: run {
            recordings[screenId] = ScreenRecording(
                rootFile = file,
                screenshots = mutableListOf(screenshot)
            )
        }
    }

    fun put(screenId: Long, screenshot: ScreenshotData) {
        // Appends without adjusting any focus time, and does nothing when the id has no recording.
        recordings[screenId]?.let { it.screenshots?.add(screenshot) }
    }

    fun remove(screenId: Long) {
        recordings.remove(screenId)
    }

    fun updateLast(screenId: Long, focusTime: Long, screenRecordingEndTime: Long? = null) {
        // On Flutter the start focus time is used instead of the focus time.
        val isFlutter = SessionDataSource.get().platform.type == PlatformType.FLUTTER
        recordings[screenId]?.screenshots?.let { screenshots ->
            screenshots.lastOrNull()?.let {
                // On Flutter this is the end time, or focusTime when none is given, minus the last
                // screenshot's start: end 5000 and start 3000 give 2000. Elsewhere it is focusTime
                // minus the stored focus time.
                val focusTimeInNanos =
                    if (isFlutter) (screenRecordingEndTime ?: focusTime) - it.startFocusTimeInMillis
                    else focusTime - it.focusTimeInNanos
                with(screenshots) {
                    if (size > 0 && lastIndex < size) this[lastIndex] = it.copy(focusTimeInNanos = focusTimeInNanos)
                }
            }
        }
    }

    /**
     * Replaces the last screenshot with a copy whose focus time is the given time minus its own start.
     */
    private fun MutableList<ScreenshotData>.applyFocusTimeToLast(
        focusTimeInNanos: Long,
        recordings: MutableList<ScreenshotData> = this
    ) {
        // On Flutter the start focus time is used instead of the focus time.
        val isFlutter = SessionDataSource.get().platform.type == PlatformType.FLUTTER
        // recordings here is the list parameter, which defaults to the receiver; it is not the
        // object's map.
        recordings.lastOrNull()?.let { screenshot ->
            with(recordings) {
                if (size > 0 && lastIndex < size) this[lastIndex] = screenshot.copy(
                    focusTimeInNanos = focusTimeInNanos - (if (isFlutter) screenshot.startFocusTimeInMillis else screenshot.focusTimeInNanos)
                )
            }
        }
    }
}
