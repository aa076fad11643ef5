/*
 * Maps a remote source type to a video source and reports it stopped for the participant found by
 * id.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.util.Logger

internal suspend fun Session.notifyParticipantVideoTrackStopped(
    participantId: String,
    sourceType: String?
) {
    useCase.session().participant(participantId)?.let { participant ->
        sourceType?.let { source ->
            val videoSource = VideoProfile.remoteSourceTypeToVideoSource(source)
            // Unlike the created case, the participant's sources are not checked, so this reports
            // even when that source is no longer listed.
            listenersHolder.onParticipantVideoStopped(participant, videoSource)
        } ?: Logger.w("Failed to notify about VideoTrack stopped: Participant not found")
    } ?: Logger.w("Failed to notify about VideoTrack stopped: Participant not found")
}
