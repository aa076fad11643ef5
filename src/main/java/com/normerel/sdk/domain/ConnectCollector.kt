/*
 * Reacts to each connection result emitted while the socket connects. Success stores the session
 * data and moves on to the WebRTC step. A waiting-for-knock error goes straight to the completion
 * and leaves the state untouched. Every other socket error, and every other result type, sets a
 * Disconnected state and reports failure.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.NormeRel
import com.normerel.sdk.domain.entity.ConnectionResult
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectCollector<T>(
    private val session: Session,
    private val completion: CompletionHandler,
) : FlowCollector<ConnectionResult> {

    override suspend fun emit(result: ConnectionResult) {
        when (result) {
            is ConnectionResult.Success -> {
                // This branch neither sets connectionState nor notifies the completion itself.
                session.sessionData = result.sessionData
                session.connectWebRtc(completion)
            }

            is ConnectionResult.SocketError -> when (result.error) {

                is CompletionError.WaitingForKnock -> {
                    // The socket is not disconnected and connectionState is not changed here.
                    session.notifyCompletion(result, completion)
                    return
                }

                else -> {
                    // The session is torn down before the new state is set. KnockDenied is the
                    // only error with its own reason; all others map to NetworkError.
                    session.useCase.session().disconnect()
                    val state = when (result.error) {
                        is CompletionError.KnockDenied -> NormeRel.ConnectionState.Disconnected(
                            NormeRel.ConnectionState.Disconnected.Reason.KnockDenied
                        )
                        else -> NormeRel.ConnectionState.Disconnected(
                            NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                        )
                    }
                    session.connectionState = state
                    session.notifyCompletion(result, completion)
                }
            }

            else /* includes WebRtcConnected */ -> {
                // Unlike the socket-error branch, this path does not call disconnect. The result
                // is wrapped as a SocketError carrying an InternalError.
                session.connectionState = NormeRel.ConnectionState.Disconnected(
                    NormeRel.ConnectionState.Disconnected.Reason.NetworkError
                )
                val e = CompletionError.InternalError("Unknown ConnectionResult in while connecting socket. Disconnecting")
                session.notifyCompletion(ConnectionResult.SocketError(e), completion)
            }
        }
    }
}
