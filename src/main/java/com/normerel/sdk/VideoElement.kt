/*
 * Holds one displayable video: its ids, user name, size, source type and WebRTC track, which may
 * be null.
 */
package com.normerel.sdk

import com.normerel.sdk.NormeRel.VideoSource
import org.webrtc.VideoTrack

data class VideoElement constructor(val id: String, val participantId: String, val isAudioSharing: Boolean, val userName: String, val width: Int, val height: Int, val sourceType: VideoSource, val track: VideoTrack?) {

}
