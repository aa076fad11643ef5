/*
 * Finds the participant by id in the current session and reports its new audio track to listeners,
 * or logs a warning.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.util.Logger

internal suspend fun Session.notifyParticipantAudioTrackCreated(participantId: String) {
    useCase.session().participant(participantId)?.let {
        listenersHolder.onParticipantAudioCreated(it)
    } ?: Logger.w("Failed to notify about AudioTrack created: Participant not found")
}
