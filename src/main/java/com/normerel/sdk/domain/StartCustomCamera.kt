/*
 * Starts video sharing with a custom camera profile built from the given camera id.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.VideoProfile

internal suspend fun Session.startCustomCamera(cameraId: String) =
    startVideoSharing(VideoProfile.CustomCam(cameraId))
