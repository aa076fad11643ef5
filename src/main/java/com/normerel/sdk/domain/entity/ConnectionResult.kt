/*
 * Outcomes of setting up a connection: separate connected and error cases for the socket and
 * WebRTC legs, plus a final success carrying session data.
 */
package com.normerel.sdk.domain.entity

import com.normerel.sdk.CompletionError
import com.normerel.sdk.domain.SessionData

internal sealed class ConnectionResult {
  object SocketConnected : ConnectionResult()
  object WebRtcConnected : ConnectionResult()
  data class Success(val sessionData: SessionData) : ConnectionResult()
  data class SocketError(val error: CompletionError) : ConnectionResult()
  data class WebRtcError(val error: CompletionError) : ConnectionResult()
}
