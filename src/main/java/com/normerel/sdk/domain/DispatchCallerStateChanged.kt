/*
 * Passes a caller state change, along with the possibly null previous state, to the audio-state
 * notification check.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.usecase.session.model.CallerState

internal suspend fun Session.dispatchCallerStateChanged(
    newCallerState: CallerState,
    oldCallerState: CallerState?
) {
    notifyAudioStateChangeIfNeeded(newCallerState, oldCallerState)
}
