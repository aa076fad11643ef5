/*
 * Receives the server events a socket connection delivers. These cover permission requests, caller
 * state changes, the active speaker, chat, socket disconnect and reconnect, local and remote track
 * changes, session end, remote-control and laser-pointer commands, and participants joining and
 * leaving. Both SocketClient.connect and SessionRepository.connectSocket take an instance.
 */
package com.normerel.sdk.domain.repository

import com.normerel.sdk.data.network.socket.entity.dto.RtcStateDto
import com.normerel.sdk.domain.entity.ChatMessage
import com.normerel.sdk.domain.entity.LaserPointerCommand
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.entity.RemoteControlCommand
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.usecase.session.model.CallerState
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo

internal interface SocketListener {
    fun onPermissionRequest(permission: Permission)
    fun onPermissionRequestRemoved(permission: Permission)
    /**
     * oldState is nullable, so a listener must handle a first state that has nothing to compare
     * against.
     */
    fun onCallerStateChanged(newState: CallerState, oldState: CallerState?)
    fun onActiveSpeakerChanged(state: RtcStateDto)
    fun onChatMessage(message: ChatMessage)
    /**
     * Disconnect and reconnect are separate callbacks, so a listener can pause work on the first
     * and restore it on the second.
     */
    fun onSocketDisconnected()
    fun onSocketReconnected()

    fun onLocalTrackStopped(kind: String)
    /**
     * The created kind is nullable, while onLocalTrackStopped always gets a non-null kind.
     */
    fun onLocalTrackCreated(kind: String?)

    fun onTrackJoined(info: ConsumerInfo)
    fun onTrackClosed(close: ConsumerClose)
    fun onSessionEnded(reason: String)
    fun onRemoteControlCommand(command: RemoteControlCommand)
    fun onLaserPointerCommand(command: LaserPointerCommand)
    fun onParticipantJoined(participant: IdentityInfo)
    fun onParticipantLeft(participant: IdentityInfo)
}
