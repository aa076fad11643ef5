/*
 * Builds upload payloads for a recorded session from a SessionRealm. Two builders produce the
 * multipart VideoInfoDataBody. One looks the recording up by screen id and takes account data from
 * a passed Session. The other takes a ScreenRecordingRealm directly and reads account data from
 * SessionDataSource. Both send every field as a text/plain part, with screenshot durations as a
 * JSON array next to the image file parts, while toSessionInfoData builds the smaller info record
 * with the serialized collections as an octet-stream body.
 */
package com.zalbetia.dxa.core.ext

import android.content.Context

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody

import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.Session
import com.zalbetia.dxa.common.internal.models.SessionInfoData
import com.zalbetia.dxa.core.data.models.ImageDuration
import com.zalbetia.dxa.core.data.models.api.VideoInfoDataBody
import com.zalbetia.dxa.core.data.models.realm.ScreenRecordingRealm
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import com.zalbetia.dxa.core.screen.ScreenRecordingDataSource

import java.io.File

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal fun SessionRealm.toVideoInfoDataBody(
    context: Context,
    session: Session,
    screenId: Long,
    screenRecordingDataSource: ScreenRecordingDataSource,
    postSamplingFlag: Int?
): VideoInfoDataBody {
    // A null recording leaves both lists empty, so the body still goes out with an empty JSON
    // duration array and no image parts.
    val recording = screenRecordingDataSource.get(screenId)
    val images = ArrayList<MultipartBody.Part>()
    val imageDurations = ArrayList<ImageDuration>()
    // Only existing screenshot files are sent, each file name once
    recording?.screenshots
        ?.filter { it.file.exists() }
        ?.distinctBy { it.file.name }
        ?.filter { it.file.exists() }
        ?.forEach {
            // A duration is added only beside its file part, so both lists keep the same length
            // and order.
            imageDurations.add(it.toImageDuration())
            images.add(it.file.toMultipartBodyPart(context))
        }
    // Arguments are positional, and a null postSamplingFlag is sent as the text null.
    return VideoInfoDataBody(
        id.toTextPlainRequestBody(),
        leadId.toTextPlainRequestBody(),
        session.accountId.toString().toTextPlainRequestBody(),
        session.propertyId.toString().toTextPlainRequestBody(),
        session.getSdkVersion().toTextPlainRequestBody(),
        postSamplingFlag.toString().toTextPlainRequestBody(),
        screenId.toString().toTextPlainRequestBody(),
        Json.encodeToString(ListSerializer(ImageDuration.serializer()), imageDurations).toTextPlainRequestBody(),
        images
    )
}

internal fun SessionRealm.toVideoInfoDataBody(
    context: Context,
    screenRecording: ScreenRecordingRealm,
    postSamplingFlag: Int?
): VideoInfoDataBody {
    val images = ArrayList<MultipartBody.Part>()
    val imageDurations = ArrayList<ImageDuration>()
    // Here every screenshot gets a duration, but only files that exist become image parts, so
    // durations can outnumber images.
    for (screenshot in screenRecording.screenshots) {
        imageDurations.add(screenshot.toImageDuration())
        val file = File(screenshot.filePath)
        if (file.exists()) {
            images.add(file.toMultipartBodyPart(context))
        }
    }
    return VideoInfoDataBody(
        id.toTextPlainRequestBody(),
        leadId.toTextPlainRequestBody(),
        SessionDataSource.get().accountId.toString().toTextPlainRequestBody(),
        SessionDataSource.get().propertyId.toString().toTextPlainRequestBody(),
        SessionDataSource.get().getSdkVersion().toTextPlainRequestBody(),
        postSamplingFlag.toString().toTextPlainRequestBody(),
        screenRecording.screenId.toString().toTextPlainRequestBody(),
        Json.encodeToString(ListSerializer(ImageDuration.serializer()), imageDurations).toTextPlainRequestBody(),
        images
    )
}

/**
 * passed is always 1, and asset names the screen's JSON file, e.g. screen 42 gives 42.json;
 * ipHandling is kept only when it equals 1, otherwise it is null.
 */
internal fun SessionRealm.toSessionInfoData(
    propertyId: Long,
    screenId: Long,
    collections: String
) = SessionInfoData(
    wid = propertyId,
    sid = id,
    lid = leadId,
    passed = 1,
    asset = "$screenId.json",
    ipHandling = if (ipHandling == 1) ipHandling else null,
    sessionData = collections.toByteArrayRequestBody("application/octet-stream".toMediaType(), 0),
)
