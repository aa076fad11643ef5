/*
 * Tells WebRTC handling that the participant left, by id, and then notifies listeners, in that
 * order.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Participant

internal suspend fun Session.dispatchParticipantLeft(participant: Participant) {
    useCase.webRtc().participantLeft(participant.id)
    listenersHolder.onParticipantLeft(participant)
}
