/*
 * Declares the UI-side operations that the domain calls for remote assist: asking for consent as a
 * flow of dialog results, enabling, disabling and cancelling, and forwarding keyboard, mouse,
 * touch and laser pointer commands.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.Entitlement
import com.normerel.sdk.domain.entity.DialogResult
import com.normerel.sdk.domain.entity.RemoteControlCommand
import kotlinx.coroutines.flow.Flow

internal interface UIPresenter {
    /**
     * Maps a string key to the set of entitlements currently active under it.
     */
    val activeEntitlements: Map<String, Set<Entitlement>>
    fun askRemoteAssist(code: String, entitlement: Entitlement): Flow<DialogResult>
    fun keyboardCommand(command: RemoteControlCommand.Keyboard)
    fun laserPointerClick(sessionCode: String)
    fun laserPointerUpdatePosition(sessionCode: String, x: Int, y: Int)
    fun mouseCommand(command: RemoteControlCommand.Mouse)
    fun remoteAssistCanceled(entitlement: Entitlement? = null)
    /**
     * Enabling suspends and takes a required error callback, whereas disabling does not suspend
     * and its error callback is optional.
     */
    suspend fun enableRemoteAssist(
        sessionCode: String,
        enableVideo: Boolean,
        onError: (Throwable) -> Unit
    )
    fun disableRemoteAssist(
        sessionCode: String,
        entitlement: Entitlement? = null,
        onError: ((Throwable) -> Unit)? = null
    )
    fun touchCommand(command: RemoteControlCommand.Touch)

}
