/*
 * Wraps an org.webrtc PeerConnectionFactory that builds audio sources and tracks, video sources
 * and tracks, and picks a video capturer for each profile: a camera capturer for camera profiles
 * and an ApplicationCapturer over the view drawer for the rest. The object starts disposed. init
 * builds the factory with a Java audio device module and EGL-backed codec factories and stores the
 * error callback. Until init runs, and again after dispose, every public create method and dispose
 * throw IllegalArgumentException. Camera disconnects and camera errors are forwarded to the stored
 * callback with the profile of the failing camera.
 */
package com.normerel.sdk.data.webrtc

import android.content.Context
import com.normerel.sdk.data.webrtc.capture.appcapture.ApplicationCapturer
import com.normerel.sdk.data.webrtc.capture.appcapture.ViewRootDrawer
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.util.Logger
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

internal class MediaTrackFactory(private val context: Context, private val viewRootDrawer: ViewRootDrawer) {

    /**
     * Built in init and read only after checkInitialized passes, so it is not touched before it is
     * assigned.
     */
    private lateinit var peerConnectionFactory: PeerConnectionFactory
    /**
     * Camera event handlers call this with the profile whose camera disconnected or failed. Only
     * init replaces it.
     */
    private lateinit var onTrackError: (VideoProfile) -> Unit
    /**
     * Starts true, so the factory must be initialized before use. init clears it and dispose sets
     * it back.
     */
    var disposed: Boolean = true

    /**
     * Guards every public create method and dispose. The exception thrown is
     * IllegalArgumentException.
     */
    private fun checkInitialized() {
        if (disposed) {
            throw IllegalArgumentException("MediaTrackFactory was disposed")
        }
    }

    /**
     * Capturers come from the org.webrtc Camera2Enumerator when Camera2 is supported or, without
     * Camera2, from Camera1Enumerator.
     */
    private fun createCameraCapturer(context: Context, source: VideoProfile): VideoCapturer {
        Logger.d("Creating camera capturer")
        val enumerator: CameraEnumerator =
            if (Camera2Enumerator.isSupported(context)) {
                Logger.d("Camera2 is supported")
                Camera2Enumerator(context)
            } else {
                Logger.d("Camera2 is not supported")
                Camera1Enumerator()
            }

        // A null name means no matching camera was found, and it becomes an IllegalStateException
        // naming the profile.
        val cameraDeviceName = searchForRequestedCameraDevice(source, enumerator)

        if (cameraDeviceName == null) {
            throw IllegalStateException("Can't find camera device for ${source.name} source")
        }

        // The handler fires on camera events once capture runs. Disconnects and errors reach
        // onTrackError with this capturer's profile, and the other events only log.
        val videoCapturer = enumerator.createCapturer(cameraDeviceName, object : CameraVideoCapturer.CameraEventsHandler {
            override fun onCameraClosed() {
                Logger.d("Camera Capturer: camera closed")
            }

            override fun onCameraDisconnected() {
                Logger.w("Camera Capturer disconnected")
                // Disconnects and errors reach onTrackError. Freezes are just logged.
                onTrackError(source)
            }

            override fun onCameraError(errorDescription: String) {
                Logger.e("Camera Capturer error $errorDescription")
                onTrackError(source)
            }

            override fun onCameraFreezed(freezedReason: String) {
                Logger.d("Camera Capturer freeze: $freezedReason")
            }

            override fun onCameraOpening(cameraName: String) {
                Logger.d("Camera Capturer: camera opening: $cameraName")
            }

            override fun onFirstFrameAvailable() {
                Logger.v("Camera Capturer first frame available")
            }
        })

        // A null capturer from the enumerator is turned into an IllegalStateException.
        if (videoCapturer == null) {
            throw IllegalStateException("Failed to create Camera Capture")
        } else {
            return videoCapturer
        }
    }

    /**
     * The record and playback error callbacks only log. None of them reach onTrackError, so audio
     * device failures are not reported to the caller.
     */
    private fun createJavaAudioDevice(context: Context): AudioDeviceModule {
        Logger.d("Creating Java audio device")
        val audioErrCallback = object : JavaAudioDeviceModule.AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordError(errMsg: String) {
                Logger.e("onWebRtcAudioRecordError: $errMsg")
            }

            override fun onWebRtcAudioRecordInitError(errMsg: String) {
                Logger.e("onWebRtcAudioRecordInitError: $errMsg")
            }

            override fun onWebRtcAudioRecordStartError(errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode, errMsg: String) {
                Logger.e("onWebRtcAudioRecordStartError: $errorCode. $errMsg")
            }

        }

        val audioTrackCallback = object : JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackError(errMsg: String) {
                Logger.e("onWebRtcAudioTrackError: $errMsg")
            }

            override fun onWebRtcAudioTrackInitError(errMsg: String) {
                Logger.e("onWebRtcAudioTrackInitError: $errMsg")
            }

            override fun onWebRtcAudioTrackStartError(errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode, errMsg: String) {
                Logger.e("onWebRtcAudioTrackStartError: $errorCode. $errMsg")
            }
        }
        val deviceModule = JavaAudioDeviceModule.builder(context)

            .setAudioRecordErrorCallback(audioErrCallback)
            .setAudioTrackErrorCallback(audioTrackCallback)
            .createAudioDeviceModule()
        return deviceModule
    }

    private fun createPeerConnectionFactory(context: Context, eglContext: EglBase.Context): PeerConnectionFactory {
        Logger.d("Creating PeerConnection Factory")
        val audioDevice = createJavaAudioDevice(context)
        val decoderFactory = DefaultVideoDecoderFactory(eglContext)
        // The two flags enable the Intel VP8 encoder and H.264 High Profile. The encoder and
        // decoder factories both take the shared EGL context.
        val encoderFactory = DefaultVideoEncoderFactory(
            eglContext,
            true,
            true
        )
        val peerConnectionFactory =
            PeerConnectionFactory.builder()
                .setOptions(null)
                .setAudioDeviceModule(audioDevice)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory()
        // The builder has already been handed the module, and this releases the local reference
        // once the factory exists.
        audioDevice.release()

        return peerConnectionFactory
    }


    /**
     * A CustomCam's name is returned as the device name without checking that it exists. Otherwise
     * the first device in enumeration order that faces the right way wins: FrontCam wants
     * front-facing, and every other profile wants back-facing. With devices [back0, front1],
     * FrontCam yields front1 and BackCam yields back0. With no match, the result is null.
     */
    private fun searchForRequestedCameraDevice(source: VideoProfile, enumerator: CameraEnumerator): String? {
        if (source is VideoProfile.CustomCam) {
            return source.name
        }
        val searchForFront = source is VideoProfile.FrontCam
        for (deviceName in enumerator.deviceNames) {
            if (searchForFront && enumerator.isFrontFacing(deviceName)) {
                return deviceName
            } else if (!searchForFront && enumerator.isBackFacing(deviceName)) {
                return deviceName
            }
        }
        return null
    }

    fun createAudioSource(): AudioSource {
        checkInitialized()
        Logger.d("Creating new audio source")
        return peerConnectionFactory.createAudioSource(MediaConstraints())
    }

    fun createAudioTrack(id: String, audioSource: AudioSource): AudioTrack {
        checkInitialized()
        Logger.d("Creating new audio track")
        return peerConnectionFactory.createAudioTrack(id, audioSource)
    }

    /**
     * Camera profiles go through the camera enumerator and throw if no device matches. Screen, and
     * any other profile, get a new ApplicationCapturer drawing from viewRootDrawer.
     */
    internal fun createVideoCapturer(source: VideoProfile): VideoCapturer {
        checkInitialized()
        Logger.d("Creating new video capturer")
        return when (source) {
            is VideoProfile.FrontCam,
            is VideoProfile.BackCam,
            is VideoProfile.CustomCam -> createCameraCapturer(context, source)

            is VideoProfile.Screen -> ApplicationCapturer(viewRootDrawer)
            else -> ApplicationCapturer(viewRootDrawer)
        }
    }

    /**
     * The screencast flag is passed straight to WebRTC when the video source is created.
     */
    fun createVideoSource(isScreenCast: Boolean): VideoSource {
        checkInitialized()
        Logger.d("Creating new video source")
        return peerConnectionFactory.createVideoSource(isScreenCast)
    }

    fun createVideoTrack(id: String, videoSource: VideoSource): VideoTrack {
        checkInitialized()
        Logger.d("Creating new video track")
        return peerConnectionFactory.createVideoTrack(id, videoSource)
    }

    /**
     * Throws if already disposed. The flag flips only after the native factory is disposed, so an
     * exception there leaves the object marked live.
     */
    fun dispose() {
        checkInitialized()
        Logger.d("peerConnectionFactory dispose")
        peerConnectionFactory.dispose()
        disposed = true
    }

    /**
     * Does nothing while the factory is live, so a repeated call keeps the old factory and
     * callback. The callback is stored before the factory is built.
     */
    fun init(eglContext: EglBase.Context, onError: (VideoProfile) -> Unit) {
        if (!disposed) return
        this.onTrackError = onError
        this.peerConnectionFactory = createPeerConnectionFactory(context, eglContext)
        disposed = false
    }
}
