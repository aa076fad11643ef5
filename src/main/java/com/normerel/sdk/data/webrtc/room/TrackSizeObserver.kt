/*
 * Works as a VideoSink that reports the rotated size of a track's frames to a listener, but only
 * when that size differs from the last one seen.
 */
package com.normerel.sdk.data.webrtc.room

import com.normerel.sdk.domain.VideoTrackDimensions
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

internal class TrackSizeObserver(
    private val trackId: String,
    val onTrackSizeChanged: TrackChangedListener
) : VideoSink {
    var width: Int = 0
    var height: Int = 0

    override fun onFrame(frame: VideoFrame) {
        val currentWidth = frame.rotatedWidth
        val currentHeight = frame.rotatedHeight

        // Because width and height start at 0, the first frame with a real size always fires the
        // callback, for example 720x1280 for a 1280x720 frame rotated 90 degrees.
        if (this.width != currentWidth || this.height != currentHeight) {
            this.width = currentWidth
            this.height = currentHeight

            onTrackSizeChanged(VideoTrackDimensions(trackId, width, height))
        }
    }
}
