/*
 * Registers a newly joined track with WebRTC, then reports the active speaker to the listener when
 * the track's producer id matches their video id.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo

internal suspend fun onTrackJoined(
    session: Session,
    consumerInfo: ConsumerInfo,
    listener: SessionListener
) {
    session.useCase.webRtc().participantJoinedTrack(consumerInfo)
    session.useCase.session().activeSpeakerId()?.let {
        if (consumerInfo.producerParams?.id == it.vidId) {
            listener.onActiveSpeakerChanged(it)
        }
    }
}
