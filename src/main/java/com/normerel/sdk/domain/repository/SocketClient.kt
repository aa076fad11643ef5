/*
 * Declares the signaling socket contract. It covers connecting with a SocketListener that receives
 * server events, and reading session state: entitlements, participants, caller states, chat, video
 * elements and the active speaker. It also covers sending local changes, and exchanging WebRTC
 * signaling such as transport info, producers, RTP capabilities, ICE restart, peer config,
 * transport options and track resume. Most of the signaling calls suspend and return a Boolean or
 * a nullable response that callers must check. The state readers are plain non-suspending
 * functions.
 */
package com.normerel.sdk.domain.repository

import com.normerel.sdk.data.network.socket.entity.dto.CallerStateDto
import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.data.network.socket.entity.dto.VideoElementDto
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.Entitlement
import com.normerel.sdk.domain.entity.LogEvent
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.mediasoup.ProducerInfo
import com.normerel.sdk.domain.entity.mediasoup.ResumeTrackData
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.domain.usecase.webrtc.model.PeerConfig
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.RestartIceResponse
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement
import org.json.JSONException

internal interface SocketClient {
    /**
     * Progress comes back as a Flow of ConnectionResult, and events go to the listener passed
     * here.
     */
    fun connect(request: SocketRequest, listener: SocketListener): Flow<ConnectionResult>
    fun disconnect()

    /**
     * Not suspending, so it returns whatever entitlements are already held.
     */
    fun entitlements(): List<Entitlement>
    /**
     * Each argument defaults to null, so a caller can name only the fields it sets, for example
     * updateCallerState(audioEnabled = false). The Boolean result is left for the caller to check.
     */
    suspend fun updateCallerState(
        audioEnabled: Boolean? = null,
        camEnabled: Boolean? = null,
        screenShareEnabled: Boolean? = null,
        screenAnnotationEnabled: Boolean? = null,
        activeShare: String? = null,
        screenWidth: Int? = null,
        screenHeight: Int? = null
    ): Boolean

    // Permissions
    fun grantPermission(permission: Permission)
    /**
     * The permission calls return nothing, so a caller cannot see their result through this
     * interface.
     */
    fun denyPermission(permission: Permission)
    fun revokePrivilege(privilege: Permission.Privilege)

    // Video elements
    fun videoStopped()
    /**
     * Looks up video elements by participant id, while videoElementsLocal covers the local
     * participant.
     */
    fun videoElements(id: String): List<VideoElementDto>
    fun videoElementsLocal(): List<VideoElementDto>

    // Active view
    @Throws(JSONException::class)
    suspend fun setActiveView(viewId: String): Boolean

    // State
    fun activeSpeaker(): RtcStateDto?
    fun participants(): List<IdentityInfo>
    /**
     * Null for an unknown id, and participantLocal() is null until the server has published it.
     */
    fun participant(id: String): IdentityInfo?
    fun participantLocal(): IdentityInfo?

    // Caller state
    fun callerState(id: String): CallerStateDto?
    fun callerStateLocal(): CallerStateDto

    // Chat
    fun chatMessages(): List<ChatMessage>
    /**
     * Suspends, unlike chatMessages, which reads the list synchronously.
     */
    suspend fun sendChatMessage(message: String)

    // Screen
    suspend fun emitScreenResolution(width: Int, height: Int)
    /**
     * Not suspending, while emitScreenResolution suspends, so a dimension update returns without
     * waiting.
     */
    fun updateTrackDimensions(dims: VideoTrackDimensions)

    /**
     * Takes a LogEvent and returns nothing, with no result for the caller.
     */
    fun log(event: LogEvent)

    /**
     * Overloaded by transport direction, so receive and send connection info go out under one name
     * and the argument type picks the overload.
     */
    suspend fun emitTransportInfo(info: ReceiveTransportConnectionInfo): Boolean
    suspend fun emitTransportInfo(info: SendTransportConnectionInfo): Boolean

    suspend fun emitProducer(info: ProducerInfo): Boolean
    /**
     * Takes the capabilities as a ready-built kotlinx.serialization JsonElement.
     */
    suspend fun emitRtpCapabilities(capabilities: JsonElement): Boolean
    /**
     * Returns Unit, unlike emitProducer, and declares JSONException for Java callers.
     */
    @Throws(JSONException::class)
    suspend fun stopProducer(producerId: String)
    /**
     * Takes the info as a plain string. The nullable result means callers must handle the case
     * where no response is returned.
     */
    suspend fun restartIce(info: String): RestartIceResponse?
    @Throws(JSONException::class)
    suspend fun getPeerConfig(remoteSessionId: String): PeerConfig?
    @Throws(JSONException::class)
    suspend fun requestTransportOptions(remoteSessionId: String): TransportOptions?
    suspend fun resumeTrack(data: ResumeTrackData): Boolean
}
