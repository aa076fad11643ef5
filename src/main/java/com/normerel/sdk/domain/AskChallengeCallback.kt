/*
 * Handles the user's answer to a captcha challenge. A retry with a non-empty answer reconnects
 * using that answer and the challenge id. Any other case marks the session disconnected with
 * NetworkError and reports a socket error to the completion.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.CompletionError
import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.NormeRel
import com.normerel.sdk.domain.entity.ConnectionResult

internal class AskChallengeCallback(
    private val retry: Boolean,
    private val session: Session,
    private val code: String,
    private val completion: CompletionHandler,
) : (CompletionError.RequestedCaptcha.Challenge) -> Unit {

    override fun invoke(it: CompletionError.RequestedCaptcha.Challenge) {
        // A null or empty answer takes the failure branch even when retry is set.
        if (retry && it.answer?.isNotEmpty() == true)
            session.retrieveSessionIdAndConnect(code, completion, it.answer, it.id)
        else {
            session.connectionState = NormeRel.ConnectionState.Disconnected(
                NormeRel.ConnectionState.Disconnected.Reason.NetworkError
            )
            val e = CompletionError.HttpError("Incorrect captcha answer")
            session.notifyCompletion(ConnectionResult.SocketError(e), completion)
        }
    }
}
