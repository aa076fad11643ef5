/*
 * Passes a consumer-close command to the WebRTC use case to close that track.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose

internal suspend fun onTrackClosed(
    session: Session,
    closeCommand: ConsumerClose
) {
    session.useCase.webRtc().participantClosedTrack(closeCommand)
}
