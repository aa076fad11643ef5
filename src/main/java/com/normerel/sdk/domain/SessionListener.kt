/*
 * Receives socket events and routes each one to a session handler. Most events are handed to a
 * coroutine on the session's scope, so the socket callback returns at once and the handler may
 * suspend. Local track created and stopped events instead run on the calling thread. On a
 * disconnect, the listener first saves the local media sources into the session data and marks the
 * session as reconnecting, and only then starts the handler.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.NormeRel
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.LaserPointerCommand
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.CallerState
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.launch

internal class SessionListener(
    private val session: Session
) : SocketListener {

    override fun onActiveSpeakerChanged(activeSpeaker: RtcStateDto) {
        // The dispatch runs in a new coroutine, so this callback does not wait for listeners to be
        // notified.
        session.scope.launch {
            session.dispatchActiveSpeakerChanged(activeSpeaker)
        }
    }

    override fun onCallerStateChanged(newCallerState: CallerState, state: CallerState?) {
        session.scope.launch {
            session.dispatchCallerStateChanged(newCallerState, state)
        }
    }

    override fun onChatMessage(chatMessage: ChatMessage) {
        session.scope.launch {
            session.dispatchChatMessage(chatMessage)
        }
    }

    override fun onLaserPointerCommand(pointerCommand: LaserPointerCommand) {
        session.scope.launch {
            session.dispatchLaserPointerCommand(pointerCommand)
        }
    }

    /**
     * A non-null id is matched against the element ids of the local participant's video sources.
     * If several sources match, the first key is reported, and if none match, nothing is reported.
     */
    override fun onLocalTrackCreated(trackId: String?) {
        if (trackId != null) {
            val sources = session.useCase.session().localParticipant().mediaState.videoState.sources
                .filterValues { it.id == trackId }
            if (sources.isNotEmpty()) {
                val source = sources.keys.first()
                session.notifyLocalVideoUpdated(source, sources[source])
            }
        } else {
            // Without a track id the created track is the microphone
            session.notifyLocalAudioUpdated(NormeRel.AudioSource.Microphone, true)
        }
    }

    /**
     * The producer key is tried as an audio profile first. Any key that does not parse as audio
     * goes to VideoProfile.fromString and is reported as a stopped video source with no element.
     */
    override fun onLocalTrackStopped(producerKey: String) {
        AudioProfile.fromString(producerKey)?.let {
            session.notifyLocalAudioUpdated(it.toAudioSource(), false)
        } ?: run {
            val source = VideoProfile.fromString(producerKey).toVideoSource()
            session.notifyLocalVideoUpdated(source, null)
        }
    }

    override fun onParticipantJoined(participantIdentity: IdentityInfo) {
        session.scope.launch {
            session.dispatchParticipantJoined(participantIdentity)
        }
    }

    override fun onParticipantLeft(participantIdentity: IdentityInfo) {
        // The lookup runs on the callback thread before the coroutine starts, so the dispatch gets
        // the participant as it was resolved at that moment.
        val participant = session.participant(participantIdentity)
        session.scope.launch {
            session.dispatchParticipantLeft(participant)
        }
    }

    override fun onPermissionRequest(permission: Permission) {
        session.scope.launch {
            session.dispatchPermissionRequest(permission)
        }
    }

    override fun onPermissionRequestRemoved(permission: Permission) {
        session.scope.launch {
            onPermissionRequestRemoved(permission, session)
        }
    }

    override fun onRemoteControlCommand(controlCommand: RemoteControlCommand) {
        session.scope.launch {
            onRemoteControlCommand(controlCommand, session)
        }
    }

    override fun onSessionEnded(message: String) {
        session.scope.launch {
            onSessionEnded(session)
        }
    }

    override fun onSocketDisconnected() {
        Logger.i("Socket connection disconnected")
        // The current audio and video source keys are stored so they can be read after
        // reconnecting. If there is no session data, this snapshot is skipped but the state still
        // changes.
        val mediaState = session.localParticipant().mediaState
        session.sessionData?.run {
            audioSources = mediaState.audioState.sources.keys
            videoSources = mediaState.videoState.sources.keys
        }
        // The state is set before the handler is launched, so anything reading it sees
        // Reconnecting right away, even before that handler runs.
        session.connectionState = NormeRel.ConnectionState.Reconnecting
        session.scope.launch {
            onSocketDisconnected(session)
        }
    }

    override fun onSocketReconnected() {
        Logger.i("Socket connection reconnected")
        session.scope.launch {
            onSocketReconnected(session)
        }
    }

    override fun onTrackClosed(closeCommand: ConsumerClose) {
        session.scope.launch {
            onTrackClosed(session, closeCommand)
        }
    }

    override fun onTrackJoined(consumerInfo: ConsumerInfo) {
        session.scope.launch {
            // This listener is passed to the handler along with the consumer info, unlike the
            // other events, which pass only the session.
            onTrackJoined(
                session = session,
                consumerInfo = consumerInfo,
                listener = this@SessionListener
            )
        }
    }
}
