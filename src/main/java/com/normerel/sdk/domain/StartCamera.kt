/*
 * Starts video sharing with the front camera profile when frontCam is true, otherwise the back
 * camera.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.VideoProfile

internal suspend fun Session.startCamera(frontCam: Boolean) =
    startVideoSharing(
        if (frontCam) VideoProfile.FrontCam else VideoProfile.BackCam
    )
