/*
 * Converts between string names, profile objects and the SDK's VideoSource types in both
 * directions. The four fixed profiles each have a set name. Any other name becomes a CustomCam
 * holding that name, so fromString always returns a profile.
 */
package com.normerel.sdk.domain.entity

import com.normerel.sdk.NormeRel.VideoSource

sealed class VideoProfile(val name: String) {
    object FrontCam : VideoProfile("front_camera")
    object BackCam : VideoProfile("back_camera")
    object Screen : VideoProfile("screen_share")
    object Annotation : VideoProfile("annotations")
    class CustomCam(val id: String) : VideoProfile(id)

    companion object {
        /**
         * Fixed names are matched first, so a custom id equal to one of them, such as
         * "screen_share", returns that fixed profile rather than a CustomCam.
         */
        fun fromString(name: String): VideoProfile = when (name) {
            BackCam.name -> BackCam
            FrontCam.name -> FrontCam
            Screen.name -> Screen
            Annotation.name -> Annotation
            else -> CustomCam(name)
        }

        /**
         * VideoSource.None and null both give null, because no profile stands for them.
         */
        fun fromVideoSource(source: VideoSource?): VideoProfile? = when (source) {
            is VideoSource.BackCamera -> BackCam
            is VideoSource.FrontCamera -> FrontCam
            is VideoSource.CustomCamera -> CustomCam(source.cameraId)
            is VideoSource.Screen -> Screen
            is VideoSource.Annotation -> Annotation
            is VideoSource.None, null -> null
        }

        /**
         * "camera" and any unknown key fall back to FrontCamera, while "avatar" and "none" give
         * None.
         */
        fun remoteSourceTypeToVideoSource(key: String): VideoSource {
            return when (key) {
                "camera", "front_camera" -> VideoSource.FrontCamera
                "back_camera" -> VideoSource.BackCamera
                "screen_share" -> VideoSource.Screen
                "annotations" -> VideoSource.Annotation
                "avatar", "none" -> VideoSource.None
                else -> VideoSource.FrontCamera
            }
        }
    }

    fun toVideoSource(): VideoSource = when (this) {
        is BackCam -> VideoSource.BackCamera
        is FrontCam -> VideoSource.FrontCamera
        is CustomCam -> VideoSource.CustomCamera(this.id)
        is Screen -> VideoSource.Screen
        is Annotation -> VideoSource.Annotation
    }
}
