/*
 * Routes a connection result to the completion handler. Socket and WebRTC errors call onFailure,
 * and WebRtcConnected calls onSuccess. Any other result, Success included, calls neither.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.CompletionHandler
import com.normerel.sdk.domain.entity.ConnectionResult

internal fun reportCompletion(result: ConnectionResult, completion: CompletionHandler) =
    when (result) {
        is ConnectionResult.SocketError -> completion.onFailure(result.error)
        is ConnectionResult.WebRtcError -> completion.onFailure(result.error)
        is ConnectionResult.WebRtcConnected -> completion.onSuccess()
        else -> Unit
    }
