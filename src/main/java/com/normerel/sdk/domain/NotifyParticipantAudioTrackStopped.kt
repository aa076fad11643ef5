/*
 * Finds the participant by id in the current session and reports its stopped audio track to
 * listeners, or logs a warning.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.util.Logger

internal suspend fun Session.notifyParticipantAudioTrackStopped(participantId: String) {
    useCase.session().participant(participantId)?.let {
        listenersHolder.onParticipantAudioStopped(it)
    } ?: Logger.w("Failed to notify about AudioTrack stopped: Participant not found")
}
