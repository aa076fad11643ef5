/*
 * Runs a call session by combining a socket client (taken from the API provider), a WebRTC client
 * and a configuration watcher behind the SessionRepository interface. At construction it starts
 * two collectors that forward screen size changes and network type changes to the socket.
 * createWebRtcTransport fetches transport options, loads RTP capabilities and opens send and
 * receive transports, then emits the capabilities; the transports' listeners relay connect and
 * produce events back through the socket. Participant snapshots join socket state (caller state,
 * video elements, identity) with the local or remote tracks held by the WebRTC client. Starting
 * and stopping media goes through the WebRTC client and is then reported to the socket as caller
 * state plus a capturer-change log event.
 */
package com.normerel.sdk.data

import com.normerel.sdk.CompletionError
import com.normerel.sdk.Feature
import com.normerel.sdk.MediaState
import com.normerel.sdk.Participant
import com.normerel.sdk.NormeRel.AudioSource
import com.normerel.sdk.NormeRel.AudioState
import com.normerel.sdk.NormeRel.VideoSource
import com.normerel.sdk.NormeRel.VideoState
import com.normerel.sdk.VideoElement
import com.normerel.sdk.data.device.ConfigurationWatcher
import com.normerel.sdk.data.network.rest.ApiProvider
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.data.webrtc.WebRtcClient
import com.normerel.sdk.data.webrtc.room.Peer
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.ActionResult
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.LogEvent
import com.normerel.sdk.domain.entity.NetworkConfig
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.repository.ReceiveTransportListener
import com.normerel.sdk.domain.repository.SendTransportListener
import com.normerel.sdk.domain.repository.SessionRepository
import com.normerel.sdk.domain.repository.SocketClient
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.DiscoveryRequest
import com.normerel.sdk.domain.usecase.session.model.IdResponse
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.PinChallenge
import com.normerel.sdk.domain.usecase.session.model.SessionRequest
import com.normerel.sdk.domain.usecase.session.model.SessionResponse
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.domain.usecase.webrtc.WebRtcClientListener
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.util.Log
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.mediasoup.droid.MediasoupException
import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

internal class SessionRepositoryImpl(
    private val coroutineScope: CoroutineScope,
    private val apiProvider: ApiProvider,
    private val webRtcClient: WebRtcClient,
    private val configurationWatcher: ConfigurationWatcher,
) : SessionRepository {
    /**
     * The socket is taken once at construction and shared by every method, both transport
     * listeners and the init collectors.
     */
    internal val socket: SocketClient = apiProvider.getSocketClient()

    /**
     * Passed to startReceiveTransport; its connect callback launches the emit on the shared scope,
     * so the callback returns before the server has received the connection parameters.
     */
    private val receiveListener: ReceiveTransportListener = object : ReceiveTransportListener {
        override fun onConnect(connectionInfo: ReceiveTransportConnectionInfo) {
            coroutineScope.launch {
                socket.emitTransportInfo(connectionInfo)
            }
        }

        // Each state change is logged at info level with the new state name.
        override fun onConnectionStateChange(connectionState: String) {
            val logMsg = "Receive Transport connection state changed to $connectionState"
            Log.i(logMsg)
            when (connectionState) {
                "failed", "disconnected" -> {

                }
            }
        }
    }

    /**
     * Passed to startSendTransport; handles connect, state changes and new producers of the send
     * transport.
     */
    private val sendListener: SendTransportListener = object : SendTransportListener {
        override fun onConnect(connectionInfo: SendTransportConnectionInfo) {
            coroutineScope.launch {
                socket.emitTransportInfo(connectionInfo)
                Logger.d("Send transportInfo sent")
            }
        }

        override fun onConnectionStateChange(connectionState: String) {
            val logMsg = "Send Transport connection state changed to $connectionState"
            Log.i(logMsg)
            when (connectionState) {
                "failed", "disconnected" -> {

                }
            }
        }

        // The producer info is emitted asynchronously and the outcome is only logged, so the
        // ActionResult returned by startVideoSharing or startAudioSharing does not reflect whether
        // this emit succeeded.
        override fun onProduce(producerInfo: ProducerInfo) {
            coroutineScope.launch {
                val sent = socket.emitProducer(producerInfo)
                when {
                    sent -> Logger.d("New producer info sent")
                    else -> Logger.w("Failed to send producer info")
                }
            }
        }
    }

    /**
     * Both collectors run for as long as coroutineScope is active; every screenConfig emission
     * re-sends the resolution, and every networkConfig emission sends at most one log event.
     */
    init {
        coroutineScope.launch {
            configurationWatcher.screenConfig.collect { config ->
                socket.emitScreenResolution(config.width, config.height)
            }
        }
        coroutineScope.launch {
            configurationWatcher.networkConfig.collect { config ->
                val event = when {
                    config.cellularState == NetworkConfig.State.CONNECTED ->
                        LogEvent(LogEvent.Type.CONNECTION_CELL.eventType, "Connected using cellular")
                    config.wifiState == NetworkConfig.State.CONNECTED ->
                        LogEvent(LogEvent.Type.CONNECTION_WIFI.eventType, "Connected using wifi")
                    else -> null
                }

                event?.also { socket.log(it) }
            }
        }
    }

    override suspend fun createWebRtcTransport(listener: WebRtcClientListener): ConnectionResult {

        // Reads the current screen size straight from the flow's value and sends it before any
        // transport work starts.
        val screenConfig = configurationWatcher.screenConfig.value
        socket.emitScreenResolution(screenConfig.width, screenConfig.height)

        val transportOptions = socket.requestTransportOptions("")
        // A missing options response ends setup before any transport exists and is reported as a
        // socket error.
        if (transportOptions == null) {
            val error = CompletionError.SocketError("Failed to received Transport Options")
            return ConnectionResult.WebRtcError(error)
        }

        // Load WebRtcClient and rtpCapabilities
        val rtpCapabilities = webRtcClient.loadRtpCapabilities(transportOptions, listener)
        // Create Send transport
        webRtcClient.startSendTransport(transportOptions.inbound, sendListener)
        // Create Receive transport
        webRtcClient.startReceiveTransport(transportOptions.outbound, receiveListener)
        // Send rtpCapabilities info to the server
        val sent = socket.emitRtpCapabilities(rtpCapabilities)

        // Only the two socket failures map to WebRtcError; exceptions thrown by webRtcClient
        // during the steps above propagate to the caller.
        return when {
            sent -> ConnectionResult.WebRtcConnected
            else -> ConnectionResult.WebRtcError(CompletionError.SocketError("Failed to emit RtpCapabilities"))
        }
    }

    /**
     * Identity gathered from the device configuration is attached to the request before
     * connecting; the returned flow is the socket's connection progress.
     */
    override fun connectSocket(
        socketRequest: SocketRequest,
        eventListener: SocketListener,
    ): Flow<ConnectionResult> {
        val identity = configurationWatcher.gatherIdentityInfo()
        return socket.connect(socketRequest.withIdentity(identity), eventListener)
    }

    /**
     * When the socket has no local participant yet, the identity falls back to the one gathered
     * from the device configuration.
     */
    override fun localParticipant(): Participant {
        val identity = socket.participantLocal() ?: configurationWatcher.gatherIdentityInfo()

        val id = identity.id
        val callerState = socket.callerStateLocal()
        val videoTrackMap: Map<VideoProfile, VideoTrack> = webRtcClient.videoTracksLocal()
        // Audio counts as enabled only when the caller state explicitly holds true; null counts as
        // false.
        val audioEnabled = callerState.audioEnabled == true
        // Video elements are keyed by their converted source, so when two elements share a source
        // associate keeps the last one. Missing id or name become empty strings and missing sizes
        // 0, and the track is found by converting the source back into a VideoProfile.
        val videoState = VideoState(
            socket.videoElementsLocal()
                .associate { videoElement ->
                    val source = VideoProfile.remoteSourceTypeToVideoSource(videoElement.sourceType ?: "")

                    source to VideoElement(
                        videoElement.id ?: "",
                        id,
                        audioEnabled,
                        videoElement.userName ?: "",
                        videoElement.width ?: 0,
                        videoElement.height ?: 0,
                        VideoProfile.remoteSourceTypeToVideoSource(videoElement.sourceType ?: ""),
                        videoTrackMap[VideoProfile.fromVideoSource(source)]
                    )
                }
        )

        // Every local audio track key is remapped to AudioSource.Microphone, so with several
        // tracks only the last one survives. While audio is disabled the map is empty even if
        // tracks exist.
        val audioState = AudioState(
            if (audioEnabled)
                webRtcClient.audioTracksLocal()
                    .mapKeys { AudioSource.Microphone }
            else mapOf(),
            audioEnabled
        )

        val mediaState = MediaState(videoState, audioState)

        return Participant(
           id,
           identity.toIdentity(),
           mediaState,
           identity.isSelf
        )

    }

    /**
     * Returns null when the socket knows no participant with this id.
     */
    override fun participant(cId: String): Participant? {
        return socket.participant(cId)?.let { participant(it) }
    }

    /**
     * Each id is resolved again through participant(cId), and ids the socket no longer knows are
     * dropped by mapNotNull.
     */
    override fun participants(): List<Participant> {
        return socket.participants()
            .mapNotNull { participant(it.id) }
            .toList()
    }

    /**
     * The consumer is attached in the WebRTC client first and the server is asked to resume the
     * track only after that succeeds; both failures are logged and not thrown.
     */
    override suspend fun participantJoinedTrack(info: ConsumerInfo) {
        val data = webRtcClient.participantJoinedTrack(info)
        if (data == null) {
            Logger.w("Failed to attach remote Consumer")
            return
        }

        val resumed = socket.resumeTrack(data)
        if (resumed) {
            Logger.v("New remote Consumer successfully attached")
        } else {
            Logger.w("Failed to resume-track remote: socket error")
        }
    }

    override suspend fun participantClosedTrack(close: ConsumerClose) {
        webRtcClient.participantClosedTrack(close)
    }

    override suspend fun participantLeft(participantId: String) {
        webRtcClient.participantLeft(participantId)
    }

    /**
     * Entitlements whose requestor is unknown or whose type has no API mapping are dropped.
     */
    override fun activeFeatures(): List<Feature> {
        return socket.entitlements()
            .mapNotNull {
                val p = participant(it.requestorId)
                val entitlement = it.type.toApiEntitlement()
                if (p != null && entitlement != null) Feature(entitlement, p) else null
            }
    }

    override fun participant(identityInfo: IdentityInfo): Participant {
        val id = identityInfo.id
        val identity = identityInfo.toIdentity()
        val callerState = socket.callerState(id)
        // Remote consumers are matched to video elements by comparing each consumer's producer id
        // with the element id, not by map key.
        val videoTrackMap: Map<String, Peer.PeerConsumer> = webRtcClient.videoTracksRemote(id)
        val audioEnabled = callerState?.audioEnabled == true
        // associateTo builds a mutable map so that a participant with no video elements still gets
        // one placeholder entry under VideoSource.None.
        val videoState = VideoState(
            socket.videoElements(id).associateTo(mutableMapOf<VideoSource, VideoElement>()) { videoElement ->
                val sourceType = videoElement.sourceType ?: ""
                VideoProfile.remoteSourceTypeToVideoSource(sourceType).let { source ->
                    source to VideoElement(
                        videoElement.id ?: "",
                        id,
                        audioEnabled,
                        videoElement.userName ?: "",
                        videoElement.width ?: 0,
                        videoElement.height ?: 0,
                        VideoProfile.remoteSourceTypeToVideoSource(videoElement.sourceType ?: ""),
                        when (source != VideoSource.None) {
                            // Takes the first consumer whose producer id equals the element id;
                            // the safe cast yields null when nothing matches or the track is not a
                            // VideoTrack.
                            true -> { videoTrackMap.values.find { consumer -> consumer.info.producerParams?.id == videoElement.id }?.consumer?.track as? VideoTrack }
                            else -> null
                        }
                    )
                }
            }.apply { if (this.isEmpty()) put(VideoSource.None, emptyVideoElement(identityInfo)) }
        )

        // Keys collapse to Microphone as in localParticipant, and each track uses a hard cast that
        // throws ClassCastException if the consumer track is not an AudioTrack.
        val audioState = AudioState(
            if (audioEnabled)
                webRtcClient.audioTracksRemote(id)
                    .mapKeys { AudioSource.Microphone }
                    .mapValues { it.value.consumer.track as AudioTrack }
            else mapOf(),
            audioEnabled
        )

        val mediaState = MediaState(videoState, audioState)

        return Participant(
            id,
            identity,
            mediaState,
            identityInfo.isSelf
        )
    }

    override fun activeSpeaker(): Participant? {
        // Returns null both when there is no active-speaker state and when it carries no id, so
        // activeId is non-null below.
        val activeId: String? = socket.activeSpeaker()?.activeSpeakerId ?: return null
        // The local participant is built from local tracks, so it is routed to localParticipant;
        // any other id goes to participant(cId), which can still return null.
        return when (socket.participantLocal()?.id == activeId) {
            true -> localParticipant()
            else -> participant(activeId!!)
        }
    }

    /**
     * Returns the raw socket state without resolving it to a participant.
     */
    override fun activeSpeakerId(): RtcStateDto? {
        return socket.activeSpeaker()
    }

    override suspend fun requestDiscoveryChallenge(): PinChallenge {

        // The log event is sent before the request, so it is recorded even when the challenge
        // request fails.
        socket.log(LogEvent(LogEvent.Type.USED_CAPTCHA.eventType, "Used captcha while connecting to session"))

        // The support-service base address comes from a system property, with a built-in default.
        val service = apiProvider.getSupportService(System.getProperty("normerel.sdk.url", "https://service.example/api/v3/support/"))

        return service.requestChallenge()
    }

    override suspend fun discoverSession(request: DiscoveryRequest): SessionResponse {

        // Uses the provider's default support service instead of the system property.
        val service = apiProvider.getSupportService()

        val r = service.discoverSession(request)

        // Logged only after discovery returns; if the call throws, no event is sent.
        socket.log(LogEvent(LogEvent.Type.USED_SESSION_CODE.eventType, "Used code to connect session"))

        return r
    }

    override suspend fun discoverSessionId(
        pin: String,
        sessionId: String?,
        extra: String?,
    ): IdResponse {

        // Logged before the request, so pin use is recorded even when discovery fails.
        socket.log(LogEvent(LogEvent.Type.USED_PIN.eventType, "Used pin to discover session"))

        val service = apiProvider.getSupportService(System.getProperty("normerel.sdk.url", "https://service.example/api/v3/support/"))

        return service.discoverSessionId(pin, sessionId, extra)
    }

    override suspend fun connectSession(request: SessionRequest) {
        // A support service is built for the request's socketUrl, and the result of connectSession
        // is not kept.
        apiProvider
            .getSupportService(request.socketUrl)
            .apply {
                connectSession(request)
            }
    }

    /**
     * The socket is closed first, then the WebRTC transports are disposed.
     */
    override suspend fun disconnect() {
        socket.disconnect()
        disposeWebRtcTransport()
    }

    override suspend fun disposeWebRtcTransport() {
        webRtcClient.dispose()
    }

    override suspend fun startVideoSharing(profile: VideoProfile): ActionResult {
        val result = webRtcClient.startVideoSharing(profile)
        // State is reported whatever the outcome; a Failure passes its error, which makes the
        // reported state disabled.
        notifyCallerStateLocal(true, error = (result as? ActionResult.Failure)?.error, profile)
        return result;
    }

    override suspend fun startAudioSharing(profile: AudioProfile): ActionResult {
        // Existing local audio tracks are resumed rather than recreated, because stopAudioSharing
        // only pauses them.
        val result = when (webRtcClient.audioTracksLocal().isNotEmpty()) {
           true -> webRtcClient.resumeAudioLocal(profile)
           else -> webRtcClient.startAudioSharing(profile)
        }
        notifyCallerStateLocal(true, error = (result as? ActionResult.Failure)?.error, profile)

        return result
    }

    override suspend fun stopVideoSharing(profile: VideoProfile?): ActionResult {

        val activeVideoSources = webRtcClient.videoTracksLocal().keys
        // With a profile, only that profile is stopped and only if it is active; null stops every
        // active one. For example, stopVideoSharing(Screen) while only FrontCam is active stops
        // nothing and still returns Success.
        val allProfiles = when {
            profile != null -> when(activeVideoSources.contains(profile)) {
                true -> listOf(profile)
                else -> listOf()
            }
            else -> activeVideoSources
        }

        allProfiles.forEach {

            // Each profile is stopped locally, its producer is closed on the server by the profile
            // name, and it is then reported as disabled.
            webRtcClient.stopVideoSharing(it)

            socket.stopProducer(it.name)

            notifyCallerStateLocal(false, error = null, it)
        }

        return ActionResult.Success
    }

    override suspend fun stopAudioSharing(profile: AudioProfile?): ActionResult {

        val activeAudioSources = webRtcClient.audioTracksLocal().keys
        val allProfiles = when {
            profile != null -> when(activeAudioSources.contains(profile)) {
                true -> listOf(profile)
                else -> listOf()
            }
            else -> activeAudioSources
        }

        allProfiles.forEach {

            // Audio is paused rather than stopped and no producer is closed, which is what lets
            // startAudioSharing resume the same track.
            webRtcClient.pauseAudioLocal(it)

            notifyCallerStateLocal(false, error = null, it)
        }

        return ActionResult.Success
    }

    override suspend fun setActiveView(viewId: String): Boolean {
        return socket.setActiveView(viewId)
    }

    override fun updateTrackDimensions(dimensions: VideoTrackDimensions) {
        socket.updateTrackDimensions(dimensions)
    }

    override suspend fun sendChatMessage(message: String) {
        socket.sendChatMessage(message)
    }

    override fun chatMessages(): List<ChatMessage> {
        return socket.chatMessages()
    }

    override fun grantPermission(permission: Permission) {
       socket.grantPermission(permission)
    }

    override fun denyPermission(permission: Permission) {
        socket.denyPermission(permission)
    }

    override fun revokePrivilege(privilege: Permission.Privilege) {
        socket.revokePrivilege(privilege)
    }

    /**
     * Fire-and-forget: "outbound" names the options that createWebRtcTransport used for the
     * receive transport. A null response or a MediasoupException is only logged.
     */
    override fun reconnectReceive() {
        coroutineScope.launch {
            try {
                val iceParams = socket.restartIce("outbound")
                if (iceParams != null) {
                    webRtcClient.restartReceiveIce(iceParams)
                } else {
                    Logger.e("Failed to reconnect receive transport: socket error")
                }
            } catch (e: MediasoupException) {
                Logger.e("Failed to reconnect receive transport: MediaSoupException ${e.localizedMessage}")
            }
        }
    }

    override fun reconnectSend() {
        coroutineScope.launch {
            try {
                // "inbound" matches the options that createWebRtcTransport used for the send
                // transport.
                val iceParams = socket.restartIce("inbound")
                if (iceParams != null) {
                    webRtcClient.restartSendIce(iceParams)
                } else {
                    Logger.e("Failed to reconnect send transport: socket error")
                }

              } catch (e: MediasoupException) {
                Logger.e("Failed to reconnect send transport: MediaSoupException ${e.localizedMessage}")
            }
        }
    }

    // Reports the local video state to the socket and logs the capturer change
    private suspend fun notifyCallerStateLocal(enabled: Boolean, error: String?, profile: VideoProfile) {
        val success = error == null
        // enable is true only when sharing was requested and no error came back, so a failed start
        // is reported as disabled.
        val enable = enabled && success

        // Each profile family updates its own flag; activeShare is set to a profile name when
        // enabled and to "none" otherwise.
        when (profile) {
            is VideoProfile.FrontCam, is VideoProfile.BackCam, is VideoProfile.CustomCam -> {
                socket.updateCallerState(camEnabled = enable, activeShare = when (enable) {
                    true -> VideoProfile.FrontCam.name
                    else -> "none"
                })
            }
            is VideoProfile.Screen -> {
                socket.updateCallerState(screenShareEnabled = enable, activeShare = when (enable) {
                    true -> VideoProfile.Screen.name
                    else -> "none"
                })
            }
            is VideoProfile.Annotation -> {
                socket.updateCallerState(screenAnnotationEnabled = enable, activeShare = when (enable) {
                    true -> VideoProfile.Annotation.name
                    else -> "none"
                })
            }
        }

        // Stops are always called with a null error, so the else branch covers every stop.
        val message = when {
            enabled && success -> {
                Logger.d("Action result success: video enabled ${profile.name}")
                "Video capturer changed to ${profile.name}"
            }
            enabled && !success -> {
                Logger.d("Action result failure: video enable ${profile.name}")
                "Video capturer failed to change to ${profile.name}. Error: $error"
            }
            else -> {
                Logger.d("Action result success: video source stopped ${profile.name}")
                "Video capturer stopped ${profile.name}"
            }
        }

        socket.log(LogEvent(LogEvent.Type.CAPTURER_CHANGE.eventType, message))
    }

    // Reports the local audio state to the socket and logs the capturer change
    private suspend fun notifyCallerStateLocal(enabled: Boolean, error: String?, profile: AudioProfile) {
        val success = error == null
        val enable = enabled && success

        // Unlike the video overload, this one sets only audioEnabled and leaves activeShare
        // untouched.
        socket.updateCallerState(audioEnabled = enable)

        val message = when {
            enabled && success -> {
                Logger.d("Action result success: audio enabled ${profile.name}")
                "Audio capturer changed to ${profile.name}"
            }
            enabled && !success -> {
                Logger.d("Action result failure: audio enable ${profile.name}")
                "Audio capturer failed to change to ${profile.name}. Error: $error"
            }
            else -> {
                Logger.d("Action result success: audio source stopped ${profile.name}")
                "Audio capturer stopped ${profile.name}"
            }
        }

        socket.log(LogEvent(LogEvent.Type.CAPTURER_CHANGE.eventType, message))
    }

    /**
     * Placeholder for a participant without video: the id is the participant id plus "-0" (for
     * example "abc" gives "abc-0"), the size is zero and there is no track.
     */
    private fun emptyVideoElement(info: IdentityInfo) = VideoElement(
        "${info.id}-0",
        info.id,
        false,
        info.user.name,
        0,
        0,
        VideoSource.None,
        null
    )
}
