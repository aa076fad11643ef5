/*
 * Ends the session by disconnecting with the call-ended reason.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.NormeRel

internal fun onSessionEnded(session: Session) {
    session.disconnect(NormeRel.ConnectionState.Disconnected.Reason.CallEnded)
}
