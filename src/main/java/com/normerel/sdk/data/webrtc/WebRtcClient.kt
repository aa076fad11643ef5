/*
 * Runs the WebRTC media side of a call by wrapping a mediasoup manager, a media-track controller
 * and a room state, and turns calls into success or failure results or listener events. Every
 * public method switches to one single-threaded dispatcher, so room state, producers and consumers
 * are only touched by one thread at a time. The lifecycle starts with loadRtpCapabilities, which
 * stores the listener and clears the disposed flag. Transports, local sharing and remote consumers
 * follow, and dispose tears everything down and sets the flag again. Most media operations check
 * that flag first and return a failure or do nothing while it is set.
 */
package com.normerel.sdk.data.webrtc

import android.content.Context

import com.normerel.sdk.data.device.CAMERA_REQUEST_CODE
import com.normerel.sdk.data.device.MICRO_REQUEST_CODE
import com.normerel.sdk.data.device.PermissionHelper
import com.normerel.sdk.data.webrtc.room.Peer
import com.normerel.sdk.data.webrtc.room.RoomState
import com.normerel.sdk.domain.entity.ActionResult
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.entity.mediasoup.ResumeTrackData
import com.normerel.sdk.domain.repository.ReceiveTransportListener
import com.normerel.sdk.domain.repository.SendTransportListener
import com.normerel.sdk.domain.usecase.webrtc.WebRtcClientListener
import com.normerel.sdk.domain.usecase.webrtc.model.RestartIceResponse
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import com.normerel.sdk.util.Logger

import java.util.concurrent.Executors

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import kotlinx.serialization.json.JsonElement

import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class WebRtcClient(
    private val context: Context,
    private val mediaTrackController: MediaTrackController,
) {

    /**
     * A single-thread executor serialises every block run through withContext, so the mutable
     * fields below need no locking as long as they are only read or written inside this
     * dispatcher.
     */
    private var webRtcDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val mediaSoupManager = MediaSoupManager(context)

    /**
     * Assigned only in loadRtpCapabilities. The sharing and remote-track methods dereference it,
     * so they depend on that call having run first; the disposed guard enforces this because
     * disposed stays true until then.
     */
    private lateinit var eventListener: WebRtcClientListener

    private var roomState = RoomState()

    /**
     * Starts true, so every guarded method refuses work until loadRtpCapabilities has run. It
     * flips back to true after dispose.
     */
    private var disposed = true

    // CAMERA_REQUEST_CODE checks the camera permission, MICRO_REQUEST_CODE the microphone one
    private suspend fun hasPermission(requestCode: Int): Boolean =
        suspendCoroutine { cont ->
            when (requestCode) {
                // Bridges the callback-based permission check into a suspend call: the coroutine
                // resumes with whatever boolean the helper's callback reports.
                CAMERA_REQUEST_CODE -> {
                    PermissionHelper.hasCameraPermission(context) {
                        cont.resume(it)
                    }
                }
                MICRO_REQUEST_CODE -> {
                    PermissionHelper.hasMicroPermission(context) {
                        cont.resume(it)
                    }
                }
                else -> cont.resume(false)
            }
        }

    /**
     * Creates and enables the microphone track, then produces it on the send transport without a
     * video element or screen flag. The track and producer are recorded in room state under the
     * profile. Any failure in these steps is thrown and turned into a Failure by the caller's
     * catch.
     */
    private fun produceAudioLocal(profile: AudioProfile): Boolean {
        Logger.d("Enabling microphone")
        val audioTrack = mediaTrackController.createAudioTrack(profile)
        audioTrack.setEnabled(true)
        val audioProducer = mediaSoupManager.produceLocalMedia(audioTrack, null, false)
        roomState.attachAudioLocal(profile, audioTrack, audioProducer)
        return true
    }

    /**
     * Builds the video element description for the profile and stamps it with the new track's id,
     * so the producer's metadata refers to this exact track. Screen profiles are flagged to the
     * producer as screen flow. Room state also gets the listener's size-change callback so it can
     * report local track size changes.
     */
    private fun produceVideoLocal(profile: VideoProfile): Boolean {
        Logger.d("Enabling video stream")
        val source = mediaTrackController.createVideoTrack(profile)
        source.setEnabled(true)
        val elementDto = mediaTrackController.constructVideoElement(profile)
            .copy(trackId = source.id())
        val isScreenFlow = profile is VideoProfile.Screen
        val videoProducer = mediaSoupManager.produceLocalMedia(source, elementDto, isScreenFlow)
        roomState.attachVideoLocal(profile, source, videoProducer, eventListener::onLocalTrackSizeChanged)
        return true
    }

    /**
     * runBlocking parks the calling thread until the dispatcher answers. It therefore must not be
     * called from code already running on webRtcDispatcher, since that single thread would wait on
     * itself.
     */
    fun audioTracksLocal(): Map<AudioProfile, AudioTrack> = runBlocking {
        withContext(webRtcDispatcher) {
            roomState.audioStateLocal()
        }
    }

    fun audioTracksRemote(cId: String): Map<String, Peer.PeerConsumer> = runBlocking {
        withContext(webRtcDispatcher) {
            roomState.audioTracks(cId)
        }
    }

    /**
     * Order matters: consumers and producers are closed while the mediasoup manager still exists.
     * The manager is disposed before the raw tracks and the track controller are released.
     */
    suspend fun dispose() {
        withContext(webRtcDispatcher) {
            roomState.run {
                closeConsumers()
                closeProducers()
            }
            mediaSoupManager.dispose()
            roomState.disposeTracks()
            mediaTrackController.dispose()
            disposed = true
        }
    }

    /**
     * Loads capabilities before anything else is marked ready. If loading throws, the listener is
     * not stored and the client stays disposed.
     */
    suspend fun loadRtpCapabilities(
        transportOptions: TransportOptions,
        eventListener: WebRtcClientListener,
    ): JsonElement =
        withContext(webRtcDispatcher) {
            val rtpCapabilities = mediaSoupManager
                .loadRtpCapabilities(transportOptions)
            mediaTrackController.init(eventListener::onMediaTrackError)
            this@WebRtcClient.eventListener = eventListener
            disposed = false
            rtpCapabilities
        }

    suspend fun participantClosedTrack(close: ConsumerClose): Unit =
        withContext(webRtcDispatcher) {
            if (disposed) {
                Logger.w("Failed to close remote consumer: WebRtc client disposed")
                return@withContext
            }
            // A null result from room state, for example a consumer it does not know, ends the
            // call silently. A kind other than video or audio closes the track without notifying
            // the listener.
            val (pCid, kind, sourceType) = roomState.closeTrack(close) ?: return@withContext
            when (kind) {
                "video" -> eventListener.onParticipantVideoTrackStopped(pCid, sourceType)
                "audio" -> eventListener.onParticipantAudioTrackStopped(pCid)
            }
        }

    suspend fun participantJoinedTrack(consumerInfo: ConsumerInfo): ResumeTrackData? =
        withContext(webRtcDispatcher) {
            if (disposed) {
                Logger.w("Failed to attach remote consumer: WebRtc client disposed")
                return@withContext null
            }
            // ICE servers for the receive side are updated from the consumer info before the
            // consumer is created on that transport.
            mediaSoupManager.updateIceServersReceive(consumerInfo)

            val consumer =
                mediaSoupManager.consumeRemoteMedia(consumerInfo.consumerParams)
            val peerConsumer = Peer.PeerConsumer(consumerInfo, consumer)
            roomState.joinTrack(peerConsumer)
            if (consumerInfo.consumerParams.kind == "video") {
                eventListener.onParticipantVideoTrackCreated(
                    consumerInfo.producerCid,
                    consumerInfo.producerParams?.sourceType
                )
            }
            if (consumerInfo.consumerParams.kind == "audio") {
                eventListener.onParticipantAudioTrackCreated(consumerInfo.producerCid)
            }
            // The result tells the caller which producer's track to resume. When producerParams is
            // null, an empty producer key is sent.
            ResumeTrackData(
                peerConsumer.kind,
                consumerInfo.producerCid,
                consumerInfo.producerParams?.producerKey ?: ""
            )
        }

    /**
     * Blocks the caller until room state has dropped the participant, so later remote-track
     * queries no longer see it.
     */
    fun participantLeft(cId: String) {
        runBlocking {
            withContext(webRtcDispatcher) {
                roomState.participantLeft(cId)
            }
        }
    }

    suspend fun pauseAudioLocal(profile: AudioProfile): ActionResult =
        withContext(webRtcDispatcher) {
            // Exceptions from room state are caught and reported as a Failure carrying the
            // exception message instead of propagating to the caller.
            try {
                if (disposed) {
                    Logger.w("Failed to pause audio: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }

                roomState.pauseAudioLocal(profile)

                ActionResult.Success
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to pause local audio: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    suspend fun restartReceiveIce(iceResponse: RestartIceResponse): Unit = withContext(webRtcDispatcher) {
        mediaSoupManager.restartReceiveIce(iceResponse)
    }

    suspend fun restartSendIce(iceResponse: RestartIceResponse): Unit = withContext(webRtcDispatcher) {
        mediaSoupManager.restartSendIce(iceResponse)
    }

    suspend fun resumeAudioLocal(profile: AudioProfile): ActionResult =
        withContext(webRtcDispatcher) {
            try {
                if (disposed) {
                    Logger.w("Failed to enable video: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }

                roomState.resumeAudioLocal(profile)

                ActionResult.Success
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to resume local audio: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    suspend fun startAudioSharing(profile: AudioProfile): ActionResult =
        withContext(webRtcDispatcher) {
            try {
                if (disposed) {
                    Logger.w("Failed to enable device camera: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }
                when (profile) {
                    is AudioProfile.Micro -> {
                        // A denied microphone permission yields a Failure without creating any
                        // track or producer.
                        if (!hasPermission(MICRO_REQUEST_CODE)) {
                            ActionResult.Failure("Failed to produce audio: user permission denied")
                        } else if (produceAudioLocal(profile)) ActionResult.Success
                        else ActionResult.Failure("Failed to produce audio")
                    }
                }
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to enable camera: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    suspend fun startReceiveTransport(
        transportOptions: TransportOptions.Outbound,
        listener: ReceiveTransportListener,
    ): Unit = withContext(webRtcDispatcher) {
        mediaSoupManager.startReceiveTransport(transportOptions, listener)
    }

    suspend fun startSendTransport(
        transportOptions: TransportOptions.Inbound,
        listener: SendTransportListener,
    ): Unit = withContext(webRtcDispatcher) {
        mediaSoupManager.startSendTransport(transportOptions, listener)
    }

    suspend fun startVideoSharing(profile: VideoProfile): ActionResult =
        withContext(webRtcDispatcher) {
            try {
                if (disposed) {
                    Logger.w("Failed to enable video: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }
                // The keys of the local video map are the profiles currently being shared; both
                // checks below rely on this set.
                val activeVideoProfiles = roomState.videoStateLocal().keys

                if (activeVideoProfiles.contains(profile)) {
                    return@withContext ActionResult.Failure(
                        "Failed to start streaming ${profile.name}. Source is already sharing"
                    )
                }

                // Only one camera can be shared at a time. For example, with FrontCam active, a
                // BackCam request passes the duplicate check above but fails here. Screen sharing
                // skips this check, so a camera and a screen can run together.
                if (profile is VideoProfile.BackCam || profile is VideoProfile.FrontCam ||
                    profile is VideoProfile.CustomCam
                ) {
                    val isSharingActiveCameraFacingMode = activeVideoProfiles.contains(VideoProfile.BackCam) ||
                            activeVideoProfiles.contains(VideoProfile.FrontCam) ||
                            activeVideoProfiles.any { it is VideoProfile.CustomCam }

                    if (isSharingActiveCameraFacingMode) {
                        return@withContext ActionResult.Failure(
                            "Failed to start streaming ${profile.name}. MultiCamera stream is not supported"
                        )
                    }
                }
                when (profile) {
                    is VideoProfile.FrontCam, is VideoProfile.BackCam, is VideoProfile.CustomCam -> {
                        // Camera profiles need camera permission; Screen goes straight to
                        // producing, and Annotation is never produced here and always returns a
                        // Failure.
                        if (!hasPermission(CAMERA_REQUEST_CODE)) {
                            ActionResult.Failure("Failed to produce video: user permission denied")
                        } else if (produceVideoLocal(profile)) ActionResult.Success
                        else ActionResult.Failure("Failed to produce video")
                    }
                    is VideoProfile.Screen -> if (produceVideoLocal(profile)) ActionResult.Success
                    else ActionResult.Failure("Failed to produce video")
                    is VideoProfile.Annotation -> ActionResult.Failure("Failed to produce video")
                }
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to enable video: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    suspend fun stopAudioLocal(profile: AudioProfile): ActionResult =
        withContext(webRtcDispatcher) {
            try {
                if (disposed) {
                    Logger.w("Failed to stop local audio: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }
                // The producer is closed in room state before the controller disposes the audio
                // track it was sending, so nothing keeps producing from a released track.
                roomState.closeAudioLocal(profile)
                mediaTrackController.disposeAudio(profile)
                ActionResult.Success
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to stop local audio: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    suspend fun stopVideoSharing(profile: VideoProfile): ActionResult =
        withContext(webRtcDispatcher) {
            try {
                if (disposed) {
                    Logger.w("Failed to enable video: WebRtc client disposed")
                    return@withContext ActionResult.Failure("WebRtc client disposed")
                }
                // Same order as for audio: close the video producer first, then release the
                // capture track for this profile.
                roomState.closeVideoLocal(profile)
                mediaTrackController.disposeVideo(profile)
                ActionResult.Success
            } catch (throwable: Throwable) {
                ActionResult.Failure("Failed to enable video: unexpected exception occurred: ${throwable.localizedMessage}")
            }
        }

    /**
     * Returns a snapshot taken on the dispatcher thread. Like the other blocking getters, it must
     * not be called from that thread.
     */
    fun videoTracksLocal(): Map<VideoProfile, VideoTrack> = runBlocking {
        withContext(webRtcDispatcher) {
            roomState.videoStateLocal()
        }
    }

    fun videoTracksRemote(cId: String): Map<String, Peer.PeerConsumer> = runBlocking {
        withContext(webRtcDispatcher) {
            roomState.videoTracks(cId)
        }
    }
}
