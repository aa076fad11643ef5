/*
 * Adapts a ChannelFactory to the SocketClient interface, so callers use one object while requests
 * fan out to per-feature channels such as mediaSoup, chat, permissions, participants and
 * callerState. connect builds a fresh factory and reports the handshake outcome through a Flow,
 * and disconnect disposes it and clears the reference. Every other method reads the shared
 * nullable channels field through safe calls. When the field or the sub-channel is null, it falls
 * back to null, false, an empty list or a default state. Log events are buffered locally and
 * pushed only once the factory reports a connection.
 */
package com.normerel.sdk.data.network.socket

import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.data.network.socket.channels.ChannelFactory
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
import com.normerel.sdk.domain.repository.SocketClient
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.ConnectionPolicy
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.domain.usecase.session.model.SocketRequest
import com.normerel.sdk.domain.usecase.webrtc.model.PeerConfig
import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.RestartIceResponse
import com.normerel.sdk.domain.usecase.webrtc.model.SendTransportConnectionInfo
import com.normerel.sdk.domain.usecase.webrtc.model.TransportOptions
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.json.JsonElement

internal class SocketClientImpl(
    private val connectionPolicy: ConnectionPolicy,
) : SocketClient {

    /**
     * Holds the live connection; null before connect and after disconnect, which makes every
     * delegating method below return its fallback value.
     */
    private var channels: ChannelFactory? = null

    /**
     * Buffers log events that arrive while not connected; they are drained in insertion order by
     * log once channels reports isConnected.
     */
    private val logEventQueue: MutableList<LogEvent> = mutableListOf()

    override fun connect(socketRequest: SocketRequest, socketListener: SocketListener): Flow<ConnectionResult> = callbackFlow {

        // Each connect call replaces channels with a new factory bound to this listener, so later
        // delegating calls go to the newest connection.
        channels = ChannelFactory(connectionPolicy, socketListener)

        channels?.connect(
            socketRequest.withLocalName(connectionPolicy.localUserName),
            object : CompletionHandler {
                override fun onSuccess() {
                    // Success ends the flow right after emitting, so collectors see exactly one
                    // SocketConnected.
                    trySend(ConnectionResult.SocketConnected)
                    close()
                }

                override fun onFailure(error: CompletionError) {
                    trySend(ConnectionResult.SocketError(error))
                    // Keep the flow open while waiting for the knock to be answered
                    val needClose = error !is CompletionError.WaitingForKnock
                    // For WaitingForKnock the flow stays open, so a later onSuccess or onFailure
                    // from the same handler can still emit and close it.
                    if (needClose) {
                        close()
                    }
                }
            }
        )

        // Suspends until close is called from a callback or the collector cancels; the empty block
        // does no cleanup of channels, which only disconnect disposes.
        awaitClose { }
    }

    override fun disconnect() {
        // Nulling the field makes isConnected checks in log fail, so events start queueing again.
        channels?.dispose()
        channels = null
    }

    override suspend fun restartIce(rasonData: String): RestartIceResponse? {
        // Returns null when there is no channels object or no mediaSoup channel.
        return channels?.mediaSoup?.restartIce(rasonData)
    }

    override suspend fun setActiveView(viewName: String): Boolean {
        return channels?.mediaSoup?.setActiveView(viewName) ?: false
    }

    override suspend fun emitRtpCapabilities(rtpCapabilities: JsonElement): Boolean {
        // Both requests are always sent, even when the first one fails
        val capabilitiesEmitted = channels?.mediaSoup?.emitRtpCapabilities(rtpCapabilities) ?: false
        // With capabilities emitted (true) but receiveTransport failing (false), the result is
        // false; with no channels both calls yield false.
        val transportReceived = channels?.mediaSoup?.receiveTransport(rtpCapabilities) ?: false
        return capabilitiesEmitted && transportReceived
    }

    override suspend fun emitProducer(producerInfo: ProducerInfo): Boolean {
        return channels?.mediaSoup?.emitProducer(producerInfo) ?: false
    }

    override suspend fun requestTransportOptions(direction: String): TransportOptions? {
        return channels?.mediaSoup?.requestTransportOptions(direction)
    }

    override fun log(event: LogEvent) {

        logEventQueue.add(event)

        // Example: two events logged before connecting stay queued, and a third logged once
        // isConnected is true flushes all three in the order they were added.
        if (channels?.isConnected == true) {

            // The loop variable shadows the parameter, but the current event was already added
            // above, so it is sent as part of the queue.
            for (event in logEventQueue) {
                channels?.infoLog?.logEvent(event)
            }

            // Clearing after the loop keeps flushed events from being resent on the next call.
            logEventQueue.clear()
        }
    }

    override fun activeSpeaker(): RtcStateDto? {
        return channels?.rtc?.activeSpeaker
    }

    override fun chatMessages(): List<ChatMessage> {
        return channels?.chat?.getChatMessages() ?: emptyList()
    }

    override fun entitlements(): List<Entitlement> {
        return channels?.permissions?.entitlements() ?: emptyList()
    }

    override fun videoElements(callerId: String): List<VideoElementDto> {
        return channels?.videoElement?.videoElements(callerId) ?: emptyList()
    }

    override fun videoElementsLocal(): List<VideoElementDto> {
        return channels?.videoElement?.videoElementsLocal() ?: emptyList()
    }

    override fun callerState(callerId: String): CallerStateDto? {
        return channels?.callerState?.callerState(callerId)
    }

    override fun callerStateLocal(): CallerStateDto {
        // Unlike callerState(callerId), the local state is never null: a default state stands in
        // when there are no channels.
        return channels?.callerState?.callerStateLocal() ?: CallerStateDto.defaultState()
    }

    override fun participant(callerId: String): IdentityInfo? {
        return channels?.participants?.participant(callerId)
    }

    override fun participants(): List<IdentityInfo> {
        // Returns an empty list rather than null when not connected, matching the other list
        // getters.
        return channels?.participants?.participants() ?: listOf()
    }

    override fun participantLocal(): IdentityInfo? {
        return channels?.participants?.participantLocal()
    }

    override fun updateTrackDimensions(dimensions: VideoTrackDimensions) {
        channels?.videoElement?.updateTrackDimensions(dimensions)
    }

    override fun grantPermission(permission: Permission) {
        channels?.permissions?.grant(permission)
    }

    override fun denyPermission(permission: Permission) {
        channels?.permissions?.deny(permission)
    }

    override fun revokePrivilege(privilege: Permission.Privilege) {
        channels?.permissions?.revoke(privilege)
    }

    override fun videoStopped() {
        channels?.mediaSoup?.videoStopped()
    }

    override suspend fun sendChatMessage(message: String) {
        channels?.chat?.sendMessage(message)
    }

    override suspend fun emitScreenResolution(width: Int, height: Int) {
        // The same width and height go to callerState and then to capabilities; each call is
        // skipped separately if its channel is null.
        channels?.callerState?.emitScreenResolution(width, height)
        channels?.capabilities?.emitCapabilities(width, height)
    }

    override suspend fun updateCallerState(
        audioEnabled: Boolean?,
        camEnabled: Boolean?,
        screenShareEnabled: Boolean?,
        screenAnnotationEnabled: Boolean?,
        activeShare: String?,
        screenWidth: Int?,
        screenHeight: Int?,
    ): Boolean {
        // Null arguments are passed through unchanged; the result is false when there is no
        // callerState channel.
        return channels?.callerState?.updateCallerState(
            audioEnabled, camEnabled, screenShareEnabled, screenAnnotationEnabled,
            activeShare, screenWidth, screenHeight
        ) ?: false
    }

    override suspend fun emitTransportInfo(transportInfo: SendTransportConnectionInfo): Boolean {
        return channels?.mediaSoup?.emitTransportInfo(transportInfo) ?: false
    }

    /**
     * Overload for the receive side; Kotlin picks between the two by the static type of the
     * argument.
     */
    override suspend fun emitTransportInfo(transportInfo: ReceiveTransportConnectionInfo): Boolean {
        return channels?.mediaSoup?.emitTransportInfo(transportInfo) ?: false
    }

    override suspend fun getPeerConfig(localId: String): PeerConfig? {
        return channels?.rtc?.getPeerConfig(localId)
    }

    override suspend fun stopProducer(type: String) {
        channels?.mediaSoup?.stopProducer(type)
    }

    override suspend fun resumeTrack(resumeTrackData: ResumeTrackData): Boolean {
        // Returns false both when the mediaSoup call fails and when there is no connection, so
        // callers cannot tell the two cases apart.
        return channels?.mediaSoup?.resumeTrack(resumeTrackData) ?: false
    }
}
