/*
 * Declares the session operations the use-case layer calls: starting and stopping audio and video
 * sharing, connecting the socket, permissions, participant and chat queries, session discovery and
 * joining, the WebRTC transport lifecycle and remote track events. UseCaseProvider passes one
 * instance to both the session and the WebRTC interactors, so both act on the same repository.
 * Server events reach the SocketListener given to connectSocket. Transport events reach the
 * WebRtcClientListener given to createWebRtcTransport. discoverSessionId defaults its
 * clientSessionId and pin to null, so a caller can look up an id from a link id alone.
 */
package com.normerel.sdk.domain.repository

import com.normerel.sdk.Feature
import com.normerel.sdk.Participant
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.ActionResult
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.usecase.session.model.DiscoveryRequest
import com.normerel.sdk.domain.usecase.session.model.IdResponse
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.PinChallenge
import com.normerel.sdk.domain.usecase.session.model.SessionRequest
import com.normerel.sdk.domain.usecase.session.model.SessionResponse
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.domain.usecase.webrtc.WebRtcClientListener
import kotlinx.coroutines.flow.Flow
import org.json.JSONException

internal interface SessionRepository {
    suspend fun startVideoSharing(profile: VideoProfile): ActionResult
    suspend fun startAudioSharing(profile: AudioProfile): ActionResult
    @Throws(JSONException::class)
    suspend fun stopVideoSharing(profile: VideoProfile?): ActionResult
    suspend fun stopAudioSharing(profile: AudioProfile?): ActionResult

    /**
     * Connection progress comes back as a Flow of ConnectionResult, while server events are pushed
     * to the listener passed here.
     */
    fun connectSocket(request: SocketRequest, listener: SocketListener): Flow<ConnectionResult>
    suspend fun disconnect()

    /**
     * Not suspending, so the result must come from state already held rather than from a round
     * trip.
     */
    fun activeFeatures(): List<Feature>

    fun grantPermission(permission: Permission)
    fun denyPermission(permission: Permission)
    fun revokePrivilege(privilege: Permission.Privilege)

    @Throws(JSONException::class)
    suspend fun setActiveView(viewId: String): Boolean

    /**
     * Null when no active speaker is known.
     */
    fun activeSpeaker(): Participant?
    fun participants(): List<Participant>
    /**
     * The id lookup may return null, while the IdentityInfo overload's return type is non-null, so
     * it yields a Participant for any identity.
     */
    fun participant(id: String): Participant?
    fun participant(info: IdentityInfo): Participant
    fun localParticipant(): Participant

    fun chatMessages(): List<ChatMessage>
    suspend fun sendChatMessage(message: String)

    fun updateTrackDimensions(dims: VideoTrackDimensions)

    /**
     * Returns a PinChallenge, while discoverSession takes a DiscoveryRequest and yields a
     * SessionResponse.
     */
    suspend fun requestDiscoveryChallenge(): PinChallenge
    suspend fun discoverSession(request: DiscoveryRequest): SessionResponse

    suspend fun connectSession(request: SessionRequest)

    // WebRTC
    @Throws(JSONException::class)
    suspend fun createWebRtcTransport(listener: WebRtcClientListener): ConnectionResult

    /**
     * Neither reconnect call suspends or returns a result, so a caller cannot wait on or check the
     * outcome through them.
     */
    fun reconnectSend()
    fun reconnectReceive()

    suspend fun disposeWebRtcTransport()

    /**
     * Declares InterruptedException for Java callers, the only method here that does.
     */
    @Throws(InterruptedException::class)
    suspend fun participantLeft(remoteUserId: String)
    suspend fun participantJoinedTrack(info: ConsumerInfo)
    suspend fun participantClosedTrack(close: ConsumerClose)

    /**
     * Returns the raw socket DTO, nullable, rather than a Participant as activeSpeaker does.
     */
    fun activeSpeakerId(): RtcStateDto?

    suspend fun discoverSessionId(
        linkId: String,
        clientSessionId: String? = null,
        pin: String? = null,
    ): IdResponse
}
