/*
 * Tells listeners that local audio started or stopped. A start is announced only if the local
 * participant's audio state has an entry for the given source; otherwise a warning is logged.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.NormeRel
import com.normerel.sdk.util.Logger

internal suspend fun Session.notifyLocalAudioUpdated(enabled: Boolean, source: NormeRel.AudioSource) {
    if (enabled) {
        useCase.session().localParticipant().mediaState.audioState.sources[source]
            ?.let { listenersHolder.onLocalAudioCreated() }
            ?: Logger.w("Failed to notify local audio created: audio track not found")
    } else {
        listenersHolder.onLocalAudioStopped()
    }
}
