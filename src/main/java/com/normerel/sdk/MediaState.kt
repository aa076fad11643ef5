/*
 * Wraps a participant's video and audio states and answers sharing queries, passing each video
 * query to the matching NormeRel.VideoState method.
 */
package com.normerel.sdk

data class MediaState(val videoState: NormeRel.VideoState, val audioState: NormeRel.AudioState) {
    fun isBackCameraSharing(): Boolean {
        return videoState.isBackCameraSharing()
    }

    fun isFrontCameraSharing(): Boolean {
        return videoState.isFrontCameraSharing()
    }

    fun isVideoSharing(): Boolean {
        return videoState.isVideoSharing()
    }

    fun isScreenSharing(): Boolean {
        return videoState.isScreenSharing()
    }

    fun isScreenAnnotationEnabled(): Boolean {
        return videoState.isScreenAnnotationEnabled()
    }

    /**
     * Unlike the video checks, audio sharing is read from an AudioState property instead of a
     * method.
     */
    fun isAudioSharing(): Boolean {
        return audioState.isAudioSharing
    }
}
