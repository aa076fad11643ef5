/*
 * Receives a receive transport's events: its connection info once it connects, and each
 * connection-state change as a string.
 */
package com.normerel.sdk.domain.repository

import com.normerel.sdk.domain.usecase.webrtc.model.ReceiveTransportConnectionInfo

internal interface ReceiveTransportListener {
    fun onConnect(info: ReceiveTransportConnectionInfo)
    fun onConnectionStateChange(newState: String)
}
