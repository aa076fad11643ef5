/*
 * Uploads one screen of a previous session: it loads the screen's recording and collections from
 * the realm repository, returns early when the recording or its screenshot list is null, and on
 * Android may swap the collections for a filtered set before handing everything to
 * uploadScreenInfo.
 */
package com.zalbetia.dxa.core.observers

import com.zalbetia.dxa.common.enums.PlatformType
import com.zalbetia.dxa.core.data.models.realm.ScreenRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import java.util.concurrent.TimeUnit

private suspend fun UploadPreviousSessions.uploadScreen(
    session: SessionRealm,
    screen: ScreenRealm,
    durationMilliseconds: Long
) {
    val screenRecordingEntity = sdkCore.realmRepository.getScreenRecording(screen.id)
    sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen method called -> screenName: ${screen.name} | screenshots count: ${screenRecordingEntity?.screenshots?.size}")
    if (screenRecordingEntity == null) return
    val screenshots = screenRecordingEntity.screenshots ?: return

    // Fix collections data for Android
    var collections = sdkCore.realmRepository.getCollections(screen.id)
    sdkCore.logger.log("⬅️ PreviousSessions::uploadScreen info collections $collections")

    // Filtering needs exactly one screenshot, an Android session and a focusTime of at most
    // 1,000,000,000 nanoseconds; a null first screenshot makes the check false.
    if (
        screenshots.size == 1 &&
        sessionDataSource.get().platform.type == PlatformType.ANDROID &&
        screenshots.first()?.let { it.focusTime <= TimeUnit.SECONDS.toNanos(1) } == true
    ) {
        sdkCore.logger.log("⬅️ Fixed collections data for screenId: ${screen.id} | before filter collections $collections")
        collections = sdkCore.realmRepository.filterCollections(screen.id)
        sdkCore.logger.log("⬅️ Fixed collections data for screenId: ${screen.id}| after filter collections $collections")
    }

    uploadScreenInfo(
        session = session,
        propertyId = sessionDataSource.get().propertyId,
        screen = screen,
        collections = collections,
        screenRecording = screenRecordingEntity
    )
}
