/*
 * Reports a change to a local video source to listeners: a non-null element means the video was
 * created, and null means that source stopped.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.NormeRel
import com.normerel.sdk.VideoElement

internal suspend fun Session.dispatchLocalVideoUpdate(
    videoElement: VideoElement?,
    source: NormeRel.VideoSource
) {
    if (videoElement != null) {
        listenersHolder.onLocalVideoCreated(source, videoElement)
    } else {
        listenersHolder.onLocalVideoStopped(source)
    }
}
