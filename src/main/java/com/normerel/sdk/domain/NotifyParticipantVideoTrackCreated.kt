/*
 * Reports a remote participant's new video track to listeners, but only once both the participant
 * and the matching entry in its video sources are found.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.util.Logger

internal suspend fun Session.notifyParticipantVideoTrackCreated(
    participantId: String,
    sourceType: String?
) {
    useCase.session().participant(participantId)?.let { participant ->
        sourceType?.let { source ->
            val videoSource = VideoProfile.remoteSourceTypeToVideoSource(source)
            val element = participant.mediaState.videoState.sources[videoSource]
            // If the mapped source has no entry in the participant's video sources, nothing is
            // reported and nothing is logged.
            if (element != null) {
                listenersHolder.onParticipantVideoCreated(participant, element)
            }
        } ?: Logger.w("Failed to notify about VideoTrack created: Participant not found")
    } ?: Logger.w("Failed to notify about VideoTrack created: Participant not found")
}
