/*
 * Announces a joined participant to listeners after looking up the participant by connection id.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Participant
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo

internal suspend fun Session.dispatchParticipantJoined(participantIdentity: IdentityInfo) {
    val participant: Participant? = participant(participantIdentity.connectionInfo.id)
    // If the lookup returns null, the join goes unreported.
    participant?.let {
        listenersHolder.onParticipantJoined(participant)
    }
}
