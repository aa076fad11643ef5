/*
 * Keeps the WebRTC audio sources, video capturers, video sources and capture surface helpers for
 * each media profile, builds them through MediaTrackFactory, and tears them down for one profile
 * or for all at once. init must run first: it creates the shared EglBase and brings up the
 * factory, and createVideoTrack fails on a null EglBase without it. Creating a track for a profile
 * that already has one disposes the older source, capturer and helper that the map insertion
 * replaces. A coroutine started at construction follows screen configuration changes and resizes
 * every live capturer to the new width and height at 24 fps.
 */
package com.normerel.sdk.data.webrtc

import android.content.Context
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.data.webrtc.capture.appcapture.ApplicationCapturer
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ScreenConfig
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.util.Logger
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.EglBase
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

internal class MediaTrackController(
    private val context: Context,
    coroutineScope: CoroutineScope,
    private val configurationWatcher: ConfigurationWatcher,
    private val mediaFactory: MediaTrackFactory
) {

    /**
     * Frame rate used both when capture starts and when a screen configuration change resizes the
     * capturers.
     */
    private val defaultFps = 24

    /**
     * Helper from the latest startCapturingVideo call. It is also stored in surfaceTextureHelpers,
     * so the dispose paths compare by identity to avoid disposing it twice.
     */
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    var eglBase: EglBase? = null

    /**
     * These are per-profile maps. A put that replaces an entry returns the old object, and the
     * create methods dispose it.
     */
    private val audioSource: MutableMap<AudioProfile, AudioSource> = LinkedHashMap()
    private val videoCapturer: MutableMap<VideoProfile, VideoCapturer> = LinkedHashMap()
    private val videoSource: MutableMap<VideoProfile, VideoSource> = LinkedHashMap()
    private val surfaceTextureHelpers: MutableMap<VideoProfile, SurfaceTextureHelper> = LinkedHashMap()

    init {
        // Runs for the life of the given scope. Each emitted config, for example 1280x720, calls
        // changeCaptureFormat(1280, 720, 24) on every capturer in the map at that moment.
        coroutineScope.launch {
            configurationWatcher.screenConfig.collect { config ->
                val width = config.width
                val height = config.height
                videoCapturer.values.forEach { capturer ->
                    capturer.changeCaptureFormat(width, height, defaultFps)
                }
            }
        }
    }

    private fun startCapturingVideo(
        context: Context,
        eglContext: EglBase.Context,
        config: ScreenConfig,
        capturer: VideoCapturer,
        source: VideoSource
    ) {

        val width = config.width
        val height = config.height

        // Each capture start gets a new helper with its own thread, and the non-null assertion
        // throws if create returns null.
        val helper = SurfaceTextureHelper.create(
            "CaptureThread",
            eglContext
        )!!
        surfaceTextureHelper = helper
        // The capturer is initialized with the helper and the source's capturer observer before
        // startCapture, so captured frames flow into this video source.
        capturer.initialize(
            helper,
            context,
            source.capturerObserver
        )

        capturer.startCapture(width, height, defaultFps)
    }

    /**
     * Screen gets 1000, BackCam gets 200 and every other profile gets 100. Only an
     * ApplicationCapturer reports a size. A camera capturer, or a profile with no capturer, yields
     * 0x0, so a FrontCam element carries width 0, height 0 and value 100.
     */
    fun constructVideoElement(source: VideoProfile): VideoElementDto {
        val capturer = videoCapturer[source]
        val profileValue = if (source == VideoProfile.Screen) 1000
        else if (source == VideoProfile.BackCam) 200
        else 100

        val size = when (capturer) {
            is ApplicationCapturer -> capturer.getSize()
            else -> Pair(0, 0)
        }
        val width = size.first
        val height = size.second
        return VideoElementDto(
            null,
            source.name,
            null,
            null,
            source is VideoProfile.Screen,
            null,
            null,
            "webrtc",
            source.name,
            source.name,
            width,
            height,
            profileValue,
            true
        )
    }

    /**
     * Each call makes a new audio source, and if the profile already had one, put returns it and
     * it is disposed. The returned track is not kept here.
     */
    fun createAudioTrack(source: AudioProfile): AudioTrack {
        Logger.d("Creating audio track")
        val audioTrackId = UUID.randomUUID().toString()

        val audioSource = mediaFactory.createAudioSource()
        this.audioSource.put(source, audioSource)?.dispose()
        return mediaFactory.createAudioTrack(audioTrackId, audioSource)
    }

    /**
     * init must come first: eglBase!! throws without it, and the factory throws while it is
     * disposed. Capture starts at the current screen config size before anything is stored, so if
     * starting throws, the maps stay unchanged.
     */
    fun createVideoTrack(source: VideoProfile): VideoTrack {
        Logger.d("Creating video track")
        val videoTrackId = UUID.randomUUID().toString()
        val isScreenCast = source is VideoProfile.Screen

        val videoCapturer = mediaFactory.createVideoCapturer(source)
        val videoSource = mediaFactory.createVideoSource(isScreenCast)

        val config = configurationWatcher.screenConfig.value

        startCapturingVideo(
            context,
            eglBase?.eglBaseContext!!,
            config,
            videoCapturer,
            videoSource
        )
        this.videoCapturer.put(source, videoCapturer)?.dispose()
        this.videoSource.put(source, videoSource)?.dispose()
        // Pairs the helper just created with this profile, and disposes any helper the profile had
        // before.
        surfaceTextureHelper?.let { surfaceTextureHelpers.put(source, it)?.dispose() }

        return mediaFactory.createVideoTrack(videoTrackId, videoSource)
    }

    /**
     * Video and audio are released before the factory that built them. The factory's dispose
     * throws when it is already disposed, so a second call without an init in between fails after
     * the maps are cleared.
     */
    fun dispose() {
        disposeVideo(null)
        disposeAudio(null)
        mediaFactory.dispose()
    }

    /**
     * A null profile disposes and clears every audio source, while a given profile affects only
     * its own entry. An UnsatisfiedLinkError from the native dispose is logged, and the entry is
     * still removed.
     */
    fun disposeAudio(profile: AudioProfile?) {
        if (profile != null) {
            val audioSource = audioSource[profile]
            if (audioSource != null) {
                try {
                    audioSource.dispose()
                } catch (e: UnsatisfiedLinkError) {
                    Logger.e("Audio capture dispose error UnsatisfiedLinkError: ${e.localizedMessage}")
                }
            }
            this.audioSource.remove(profile)
        } else {
            this.audioSource.forEach { (_, audio) ->
                try {
                    audio.dispose()
                } catch (e: UnsatisfiedLinkError) {
                    Logger.e("Audio capture dispose error UnsatisfiedLinkError: ${e.localizedMessage}")
                }
            }
            this.audioSource.clear()
        }
    }

    /**
     * For one profile, its capturer, source and helper are disposed and removed. If the removed
     * helper is the latest one, the field is cleared first so it is not disposed again. Once no
     * capturers remain, the latest helper, if still held, is disposed too. For null, every entry
     * goes, and the loop skips the latest helper so that the single dispose after the loop is its
     * only one.
     */
    fun disposeVideo(profile: VideoProfile?) {
        if (profile != null) {
            videoCapturer[profile]?.dispose()
            videoCapturer.remove(profile)

            videoSource[profile]?.dispose()
            videoSource.remove(profile)
            surfaceTextureHelpers.remove(profile)?.let { helper ->
                if (helper === surfaceTextureHelper) surfaceTextureHelper = null
                helper.dispose()
            }
            if (videoCapturer.isEmpty()) {
                surfaceTextureHelper?.dispose()
                surfaceTextureHelper = null
            }
        } else {
            videoCapturer.forEach { (_, capturer) ->
                capturer.dispose()
            }
            videoCapturer.clear()

            videoSource.forEach { (_, videoSource) ->
                videoSource.dispose()
            }
            videoSource.clear()

            surfaceTextureHelpers.values.forEach { helper ->
                if (helper !== surfaceTextureHelper) helper.dispose()
            }
            surfaceTextureHelpers.clear()
            surfaceTextureHelper?.dispose()
            surfaceTextureHelper = null

        }
    }

    /**
     * The EglBase is created only once and survives dispose, so a re-initialized factory reuses
     * the same EGL context. onError takes effect only when the factory is actually initialized;
     * while the factory is live, a new callback is ignored.
     */
    fun init(onError: (VideoProfile) -> Unit) {
        if (eglBase == null) {
            eglBase = EglBase.create()
        }
        if (mediaFactory.disposed) {
            mediaFactory.init(eglBase!!.eglBaseContext, onError)
        }
    }
}
