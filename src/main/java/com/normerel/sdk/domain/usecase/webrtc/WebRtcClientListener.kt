/*
 * Callback contract through which the WebRTC client reports a participant's audio and video tracks
 * being created or stopped, and changes in the local track's size.
 */
package com.normerel.sdk.domain.usecase.webrtc

import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.VideoProfile

internal interface WebRtcClientListener {
    fun onParticipantAudioTrackCreated(participantId: String)
    fun onLocalTrackSizeChanged(dimension: VideoTrackDimensions)
    fun onParticipantVideoTrackStopped(participantId: String, trackType: String?)
    fun onParticipantAudioTrackStopped(participantId: String)
    fun onParticipantVideoTrackCreated(participantId: String, trackType: String?)
    /**
     * Signals a media track failure, identified by the video profile it concerns.
     */
    fun onMediaTrackError(profile: VideoProfile)
}
