/*
 * Coordinates one call: it holds the connection state, turns public calls into coroutines on the
 * given scope that go through the session and WebRTC use cases, and forwards the results to
 * listeners, the UI presenter and completion handlers. Connecting starts in verifyCodeAndConnect.
 * A 6- or 9-digit pin is first resolved through retrieveSessionIdAndConnect, which may detour
 * through a captcha, and the resolved id comes back through verifyCodeAndConnect to connect.
 * connect collects the session flow, and connectWebRtc and reconnectWebRtc set Connected on
 * success. sessionData gates every media-sharing call, and disconnect clears it before tearing the
 * session down.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.startCamera as cameraAsync
import com.normerel.sdk.domain.startCustomCamera as cameraIdAsync
import com.normerel.sdk.domain.notifyParticipantVideoTrackCreated as participantVideoTrackCreatedAsync
import com.normerel.sdk.domain.notifyParticipantVideoTrackStopped as participantVideoTrackStoppedAsync
import com.normerel.sdk.domain.notifyParticipantAudioTrackCreated as participantAudioTrackCreatedAsync
import com.normerel.sdk.domain.notifyParticipantAudioTrackStopped as participantAudioTrackStoppedAsync
import com.normerel.sdk.domain.dispatchLocalVideoUpdate as notifyLocalVideoUpdatedAsync
import com.normerel.sdk.domain.notifyLocalAudioUpdated as notifyLocalAudioUpdatedAsync
import com.normerel.sdk.domain.reportCompletion as notifyCompletionResult
import com.normerel.sdk.domain.handlePermissionRequest as handlePermissionRequestAsync
import com.normerel.sdk.domain.AskChallengeCallback as ChallengeCallback
import android.text.TextUtils
import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.Feature
import com.normerel.sdk.Participant
import com.normerel.sdk.NormeRel
import com.normerel.sdk.VideoElement
import com.normerel.sdk.domain.entity.ActionResult
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.usecase.UseCaseProvider
import com.normerel.sdk.domain.usecase.session.model.CallerState
import com.normerel.sdk.domain.usecase.session.model.IdFromPinError
import com.normerel.sdk.domain.usecase.session.model.IdResponse
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.PinChallenge
import com.normerel.sdk.domain.usecase.webrtc.WebRtcClientListener
import com.normerel.sdk.util.ListenersHolder
import com.normerel.sdk.util.Logger
import com.normerel.sdk.util.svgToBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every asynchronous step is launched on scope. listenersHolder receives connection and
 * participant events, and uiPresenter is only told to cancel remote assist when the session
 * disconnects.
 */
internal class Session(
    internal val scope: CoroutineScope,
    internal val useCase: UseCaseProvider,
    internal val uiPresenter: UIPresenter,
    internal val listenersHolder: ListenersHolder,
) {

    /**
     * Passed to the session use case's connect so that its events reach this Session.
     */
    private val sessionListener = SessionListener(this)

    /**
     * Starts as Disconnected with CallNotStarted. verifyCodeAndConnect accepts a new code only
     * while the state is some Disconnected value.
     */
    internal var connectionState: NormeRel.ConnectionState = NormeRel.ConnectionState.Disconnected(
        NormeRel.ConnectionState.Disconnected.Reason.CallNotStarted
    )
        set(newValue) {
            // Compares runtime classes, not values. Going from Disconnected(CallNotStarted) to
            // Disconnected(NetworkError) keeps the old reason and sends no event. Connecting to
            // Connected is stored and notified.
            if (newValue::class != field::class) {
                field = newValue
                // The event is launched, so listeners receive it after the setter has returned.
                notifyConnectionStateChanged(newValue)
            }
        }

    /**
     * Null means no connected session: the start and stop sharing methods check it and only log a
     * warning.
     */
    internal var sessionData: SessionData? = null

    // Call fun

    fun camera(enabled: Boolean) {
        // Fire-and-forget: the caller gets no result, and any outcome reaches listeners through
        // the launched function.
        scope.launch { cameraAsync(enabled) }
    }

    fun camera(cameraId: String) {
        scope.launch { cameraIdAsync(cameraId) }
    }

    fun screen() {
        scope.launch { startVideoSharing(VideoProfile.Screen) }
    }

    fun stopFeature(feature: Feature) {
        // Maps the public feature entitlement to the internal privilege, then revokes it
        // synchronously on the caller's thread.
        val entitlement = Permission.privilegeFromApiEntitlement(feature.entitlement)
        useCase.session().revokePrivilege(entitlement)
    }

    fun disconnect() {
        // The public disconnect always reports LeftCall. Other reasons go through the internal
        // overload.
        disconnect(NormeRel.ConnectionState.Disconnected.Reason.LeftCall)
    }

    fun getChatMessages(): List<ChatMessage> = useCase.session().getChatMessages()

    fun getParticipants(): List<Participant> {
        return useCase.session().participants().map { participant ->
            val participantOut = if (connectionState == NormeRel.ConnectionState.Reconnecting) {
                // While reconnecting, every video source is reported with its size set to 0 x 0.
                // The sizes from before the drop are not exposed as current.
                val videoSources = participant.mediaState.videoState.sources.mapValues {
                    it.value.copy(width = 0, height = 0)
                }
                val videoState = participant.mediaState.videoState.copy(
                    sources = videoSources
                )
                participant.copy(
                    mediaState = participant.mediaState.copy(
                        videoState = videoState
                    )
                )
            } else {
                participant
            }
            participantOut
        }
    }

    fun localParticipant(): Participant {
        val participant = useCase.session().localParticipant()
        // Applies the same 0 x 0 masking as getParticipants while reconnecting, so both views
        // agree; change them together.
        val participantOut = if (connectionState == NormeRel.ConnectionState.Reconnecting) {
            val videoSources = participant.mediaState.videoState.sources.mapValues {
                it.value.copy(width = 0, height = 0)
            }
            val videoState = participant.mediaState.videoState.copy(
                sources = videoSources
            )
            participant.copy(
                mediaState = participant.mediaState.copy(
                    videoState = videoState
                )
            )
        } else {
            participant
        }
        return participantOut
    }

    fun activeSpeaker(): VideoElement? {
        // Returns null when there is no active speaker id, when that id has no video id, or when
        // no active speaker participant is found.
        val id = useCase.session().activeSpeakerId() ?: return null
        val videoId = id.vidId ?: return null
        val participant = useCase.session().activeSpeaker() ?: return null
        // Keeps only the sources whose id equals the speaker's video id. If several match, the
        // first in map order is returned.
        val videoElement = participant.mediaState.videoState.sources.filter {
            it.value.id == videoId
        }
        return videoElement.values.firstOrNull()
    }

    fun activeFeatures(): List<Feature> = useCase.session().activeFeatures()

    fun sendChatMessage(text: String) {
        // The send is launched and the result is not reported back to the caller.
        scope.launch {
            useCase.session().sendChatMessage(text)
        }
    }

    // Events Call

    private fun notifyConnectionStateChanged(state: NormeRel.ConnectionState) {
        scope.launch {
            listenersHolder.onConnectionStateChanged(state)
        }
    }

    // User request //

    fun verifyCodeAndConnect(
        code: String,
        workAsServer: Boolean,
        completion: CompletionHandler
    ) {
        // Lengths of numeric session pins
        val validLength = arrayOf(6, 9)

        // A second connect while not Disconnected is refused. workAsServer bypasses this so that a
        // resolved id can re-enter while the state is already Connecting.
        if (connectionState !is NormeRel.ConnectionState.Disconnected && !workAsServer) {
            notifyCompletion(
                ConnectionResult.SocketError(
                    CompletionError.StateError("Session is already connected")
                ),
                completion
            )
            return
        }

        // Sets NetworkError, but if the state was Disconnected(CallNotStarted) the setter keeps
        // that reason and emits no event. Only the completion reports the empty code.
        if (code.isEmpty()) {
            connectionState = NormeRel.ConnectionState.Disconnected(
                NormeRel.ConnectionState.Disconnected.Reason.NetworkError
            )
            notifyCompletion(
                ConnectionResult.SocketError(CompletionError.HttpError("Empty session code")),
                completion
            )
        } else if (!TextUtils.isDigitsOnly(code) || !validLength.contains(code.length)) {
            // Skip and do connect using sessionCode
            connect(code, completion)
        } else {
            // For example, "123456" takes this pin path, while "12345" or "ab12cd" goes straight
            // to connect without passing through Connecting.
            connectionState = NormeRel.ConnectionState.Connecting
            // retry is true on the first discovery. It is forwarded into the captcha challenge.
            retrieveSessionIdAndConnect(
                code = code,
                completion = completion,
                answer = null,
                challengeId = null,
                retry = true
            )
        }
    }

    /**
     * The answer and challengeId stay null for a plain pin lookup and carry the captcha response
     * when one was requested.
     */
    internal fun retrieveSessionIdAndConnect(
        code: String,
        completion: CompletionHandler,
        answer: String? = null,
        challengeId: String? = null,
        retry: Boolean = false
    ) {
        scope.launch {
            // One lookup whose result type picks the branch below.
            val response = useCase.session().discoverSessionId(code, answer, challengeId)
            when {
                response is IdResponse -> {
                    // The resolved id runs through verifyCodeAndConnect again with the state guard
                    // skipped, and goes through the digit and length check once more.
                    verifyCodeAndConnect(response.id, true, completion)
                }
                response is PinChallenge -> {
                    // The state stays Connecting while the captcha is offered to the caller.
                    askChallenge(code, response, completion, retry)
                }
                response is IdFromPinError -> {
                    // This result is reported to the caller as a wrong captcha answer.
                    connectionState = NormeRel.ConnectionState.Disconnected(
                        NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                    )
                    notifyCompletion(
                        ConnectionResult.SocketError(CompletionError.HttpError("Incorrect captcha answer")),
                        completion
                    )
                }
                else -> {
                    // Any other result, including an unexpected type, ends the attempt as a
                    // network error.
                    Logger.e("Failed to retrieve session id")
                    connectionState = NormeRel.ConnectionState.Disconnected(
                        NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                    )
                    notifyCompletion(
                        ConnectionResult.SocketError(CompletionError.HttpError("Failed to retrieve session id")),
                        completion
                    )
                }
            }
        }
    }

    private fun askChallenge(
        code: String,
        challenge: PinChallenge,
        handler: CompletionHandler,
        retry: Boolean = false
    ) {
        // If the SVG cannot be rendered, the attempt fails just like an unresolvable session id.
        val bitmap = svgToBitmap(challenge.challenge)
        if (bitmap != null) {
            // The captcha is delivered as an error through the completion handler. Its solution
            // callback holds this session, the original code, the handler and the retry flag.
            notifyCompletion(
                ConnectionResult.SocketError(
                    CompletionError.RequestedCaptcha(
                        message = "Captcha requested",
                        challenge = CompletionError.RequestedCaptcha.Challenge(
                            id = challenge.uuid,
                            solution = ChallengeCallback(retry, this, code, handler),
                            bitmap = bitmap
                        )
                    )
                ),
                handler
            )
        } else {
            Logger.e("Failed to retrieve session id")
            connectionState = NormeRel.ConnectionState.Disconnected(
                NormeRel.ConnectionState.Disconnected.Reason.NetworkError
            )
            notifyCompletion(
                ConnectionResult.SocketError(CompletionError.HttpError("Failed to retrieve session id")),
                handler
            )
        }
    }

    /** Connects the session with the given code and collects the connection results. **/
    private fun connect(code: String, completion: CompletionHandler) {
        // Collection runs inside this coroutine until the flow ends. ConnectCollector is bound to
        // this session and to the caller's completion.
        scope.launch {
            useCase.session().connect(code, sessionListener)
                .collect(ConnectCollector<ConnectionResult>(this@Session, completion))
        }
    }

    internal suspend fun connectWebRtc(handler: CompletionHandler) {
        // webRtcListener is passed so that track events from the WebRTC client come back through
        // this session.
        val result = useCase.webRtc().connect(webRtcListener)
        when (result) {
            is ConnectionResult.WebRtcConnected -> {
                connectionState = NormeRel.ConnectionState.Connected
                notifyCompletion(result, handler)
            }
            is ConnectionResult.WebRtcError -> {
                // The signaling session is disconnected before the state changes. sessionData is
                // not cleared here, unlike in disconnect(reason).
                useCase.session().disconnect()
                connectionState = NormeRel.ConnectionState.Disconnected(
                    NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                )
                notifyCompletion(result, handler)
            }
            else -> {
                // Any result that is neither connected nor error is handled like an error and
                // reported as a StateError.
                useCase.session().disconnect()
                connectionState = NormeRel.ConnectionState.Disconnected(
                    NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                )
                notifyCompletion(
                    ConnectionResult.WebRtcError(
                        CompletionError.StateError("Unknown ConnectionResult in while connecting webrtc. Disconnecting")
                    ),
                    handler
                )
            }
        }
    }

    /**
     * Steps run in order in one coroutine. Clearing sessionData first makes later sharing calls
     * no-ops. The reason is kept only if the state was not already Disconnected.
     */
    internal fun disconnect(reason: NormeRel.ConnectionState.Disconnected.Reason) {
        scope.launch {
            sessionData = null
            connectionState = NormeRel.ConnectionState.Disconnected(reason)
            useCase.session().disconnect()
            uiPresenter.remoteAssistCanceled()
            uiPresenter.disableRemoteAssist("all")
        }
    }

    /**
     * Track created and stopped events are launched on scope, while size changes and media errors
     * are handled synchronously on the caller's thread.
     */
    private val webRtcListener = object : WebRtcClientListener {

        override fun onParticipantVideoTrackCreated(
            cId: String,
            trackId: String?
        ) {
            scope.launch {
                participantVideoTrackCreatedAsync(cId, trackId)
            }
        }

        override fun onParticipantVideoTrackStopped(cId: String, trackId: String?) {
            scope.launch {
                participantVideoTrackStoppedAsync(cId, trackId)
            }
        }

        override fun onParticipantAudioTrackCreated(cId: String) {
            scope.launch {
                participantAudioTrackCreatedAsync(cId)
            }
        }

        override fun onParticipantAudioTrackStopped(cId: String) {
            scope.launch {
                participantAudioTrackStoppedAsync(cId)
            }
        }

        override fun onLocalTrackSizeChanged(dimensions: VideoTrackDimensions) {
            // Stores the new local track dimensions through the session use case.
            useCase.session().updateTrackDimensions(dimensions)
        }

        override fun onMediaTrackError(source: VideoProfile) {
            // A failing media track stops sharing of that same source.
            stopVideoSharing(source.toVideoSource())
        }
    }

    /**
     * Notify listeners about the local video update.
     */
    internal fun notifyLocalVideoUpdated(videoSource: NormeRel.VideoSource, element: VideoElement?) {
        // The arguments are passed in the launched function's order, element first.
        scope.launch {
            notifyLocalVideoUpdatedAsync(element, videoSource)
        }
    }

    /**
     * Notify listeners about the local audio update.
     */
    internal fun notifyLocalAudioUpdated(audioSource: NormeRel.AudioSource, isSharing: Boolean) {
        scope.launch {
            notifyLocalAudioUpdatedAsync(isSharing, audioSource)
        }
    }

    internal fun notifyCompletion(result: ConnectionResult, handler: CompletionHandler) {
        // Completions run on the main dispatcher, unlike the other launches, which use scope's own
        // dispatcher.
        scope.launch(Dispatchers.Main) {
            notifyCompletionResult(result, handler)
        }
    }

    /**
     * Restarts every saved video source that maps to a profile and skips those that do not. The
     * microphone is restarted if any audio source was saved.
     */
    private suspend fun restoreMediaStream() {
        sessionData?.videoSources?.forEach {
            val profile = VideoProfile.fromVideoSource(it)
            if (profile != null) startVideoSharing(profile)
        }

        if (sessionData?.audioSources?.isNotEmpty() == true) {
            startAudioSharing()
        }
        // The lists are cleared so that a later reconnect does not restart the same sources again.
        sessionData?.videoSources = null
        sessionData?.audioSources = null
    }

    internal suspend fun reconnectWebRtc() {
        // A plain Boolean result: true means the WebRTC link is back.
        val result = useCase.webRtc().reconnect(webRtcListener)
        if (result) {
            connectionState = NormeRel.ConnectionState.Connected
            // State is set first, and restoring requires sessionData to be non-null, since every
            // start call checks it.
            restoreMediaStream()
        } else {
            // For example, Reconnecting becomes Disconnected(NetworkError) and is notified. The
            // launched disconnect() then sets LeftCall, which the setter ignores as the same
            // class, so NetworkError remains.
            connectionState = NormeRel.ConnectionState.Disconnected(
                NormeRel.ConnectionState.Disconnected.Reason.NetworkError
            )
            disconnect()
        }
    }

    /**
     * Sent participant state if is changed.
     */
    internal suspend fun notifyAudioStateChangeIfNeeded(state: CallerState, oldState: CallerState?) {
        // Acts on the first state (oldState null) or when the audio flag flips. Otherwise nothing
        // is sent.
        if (oldState == null || oldState.audioEnabled != state.audioEnabled) {
            // participant(id) clears the audio sources of a participant that is not sharing, so
            // the check below sees the cleaned state.
            val participant = participant(state.cId) ?: return
            if (!state.audioEnabled) {
                listenersHolder.onParticipantAudioStopped(participant)
                return
            }
            // Audio created is sent only when sources remain after that cleanup.
            if (participant.mediaState.audioState.sources.isNotEmpty()) {
                listenersHolder.onParticipantAudioCreated(participant)
            }
        }
    }

    internal fun handlePermissionRequest(permission: Permission) {
        // The request is launched, and the outcome is handled inside the launched function.
        scope.launch { handlePermissionRequestAsync(permission) }
    }

    // Media Call fun //

    internal suspend fun startVideoSharing(
        profile: VideoProfile
    ) {
        // Without sessionData the request is only logged, and no listener is told.
        if (sessionData == null) {
            Logger.w("Can not share ${profile.name} without session connected")
            return
        }
        val response = useCase.webRtc().startVideoSharing(profile)
        // Any non-success result reports the source with a null element.
        if (response !is ActionResult.Success) {
            notifyLocalVideoUpdated(profile.toVideoSource(), null)
        }
    }

    fun stopVideoSharing(
        source: NormeRel.VideoSource? = null
    ) {
        scope.launch {
            // A null source passes a null profile to the use case. A source without a profile
            // yields null, which logs the same warning as having no session.
            val response = if (sessionData != null) {
                if (source == null) {
                    useCase.webRtc().stopVideoSharing(null)
                } else {
                    val profile = VideoProfile.fromVideoSource(source)
                    if (profile != null) useCase.webRtc().stopVideoSharing(profile) else null
                }
            } else {
                null
            }
            if (response == null) {
                Logger.w("Can stop not sharing ${source?.javaClass?.name} without session connected")
            }
        }
    }

    fun startAudioSharing() {
        // Audio sharing always uses the microphone profile.
        val source = AudioProfile.Micro
        scope.launch {
            if (sessionData == null) {
                Logger.w("Can not share ${source.name} without session connected")
                return@launch
            }
            val response = useCase.webRtc().startAudioSharing(source)
            if (response !is ActionResult.Success) {
                notifyLocalAudioUpdated(source.toAudioSource(), false)
            }
        }
    }

    fun stopAudioSharing() {
        val source = AudioProfile.Micro
        scope.launch {
            // A null response here means only that no session was connected.
            val response = if (sessionData != null) {
                useCase.webRtc().stopAudioSharing(source)
            } else {
                null
            }
            if (response == null) {
                Logger.w("Can stop not sharing ${source.name} without session connected")
            }
        }
    }

    internal fun participant(info: IdentityInfo): Participant {
        // This lookup is non-null. The id overload below may return null.
        val participant = useCase.session().participant(info)
        return validateParticipantAudioState(participant)
    }

    internal fun participant(id: String): Participant? {
        val participant = useCase.session().participant(id)
        if (participant != null) {
            return validateParticipantAudioState(participant)
        }
        return null
    }

    private fun validateParticipantAudioState(participant: Participant): Participant {
        // Participants who are not sharing audio are returned with empty audio sources, so callers
        // never see stale audio sources.
        return if (!participant.mediaState.isAudioSharing()) {
            participant.copy(
                mediaState = participant.mediaState.copy(
                    audioState = participant.mediaState.audioState.copy(
                        sources = emptyMap()
                    )
                )
            )
        } else {
            participant
        }
    }

}
