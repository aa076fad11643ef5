/*
 * Notifies listeners of a new active speaker by finding, among the active participant's video
 * sources, the one whose id matches the speaker's video id.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto

internal suspend fun Session.dispatchActiveSpeakerChanged(activeSpeaker: RtcStateDto) {
    // Nothing is sent if there is no active participant or no matching source; otherwise only the
    // first match is used.
    useCase.session().activeSpeaker()?.let { participant ->
        participant.mediaState?.videoState?.sources?.filterValues { it.id == activeSpeaker.vidId }
            ?.values?.firstOrNull()?.let { video ->
                listenersHolder.onActiveSpeakerChanged(participant, video)
            }
    }
}
