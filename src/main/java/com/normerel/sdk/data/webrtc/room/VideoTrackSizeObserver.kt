package com.normerel.sdk.data.webrtc.room

import com.normerel.sdk.domain.VideoTrackDimensions

/**
 * Callback invoked when the rotated size of a video track changes.
 */
typealias TrackChangedListener = (size: VideoTrackDimensions) -> Unit
