/*
 * Guards access to WebRTC tracks that the SDK may already have released. A track passes only if
 * the SDK's current state still holds that exact object (UI videos for video, local or remote
 * audio sources for audio) and id() does not throw IllegalStateException. accessSafe runs a block
 * only after that check; clearSinks detaches every sink from a video track.
 */
package com.normerel.sdk

import com.normerel.sdk.util.Logger
import java.util.IdentityHashMap
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import org.webrtc.AudioTrack
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

fun VideoTrack?.accessSafe(block: (VideoTrack) -> Unit) {
    if (this.isSafe()) {
        block(this)
    }
}

fun VideoTrack.clearSinks() {
    try {
        // The sink registry is private in org.webrtc, so it is read reflectively
        val sinksField = this.javaClass.getDeclaredField("sinks")
        sinksField.isAccessible = true
        val sinksMap = sinksField.get(this) as IdentityHashMap<*, *>
        // Keys are copied to a list first because removeSink changes the map while it is iterated.
        for (key in sinksMap.keys.toList()) {
            removeSink(key as VideoSink)
        }
    } catch (e: NoSuchFieldException) {
        Logger.d("Participant failed to clear sinks")
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        Logger.d("Participant failed to clear sinks")
        e.printStackTrace()
    } catch (e: IllegalStateException) {
        Logger.d("Participant failed to clear sinks")
        e.printStackTrace()
    }
}

@OptIn(ExperimentalContracts::class)
fun VideoTrack?.isSafe(): Boolean {
    // The contract lets callers such as accessSafe use the receiver as non-null after a true
    // result.
    contract {
        returns(true) implies (this@isSafe != null)
    }
    if (this == null) {
        return false
    }

    return try {
        val hasUiVideos = NormeRel.uiVideos(true).any {
            it.track === this
        }

        if (!hasUiVideos) {
            Logger.v("VideoTrack $this is not safe: transport destroyed")
            false
        } else {
            // Called only for its side effect: a disposed track throws here, sending control to
            // the catch.
            this.id()
            Logger.v("VideoTrack $this is safe to access")
            true
        }
    } catch (e: IllegalStateException) {
        Logger.v("VideoTrack $this is not safe: disposed")
        false
    }
}

fun AudioTrack?.accessSafe(block: (AudioTrack) -> Unit) {
    if (this.isSafe()) {
        block(this)
    }
}

@OptIn(ExperimentalContracts::class)
fun AudioTrack?.isSafe(): Boolean {
    contract {
        returns(true) implies (this@isSafe != null)
    }
    if (this == null) {
        return false
    }

    return try {
        val remoteTracks = NormeRel.participants()
        val localParticipant = NormeRel.localParticipant()

        val hasTracks = remoteTracks.any { participant ->
            participant.mediaState.audioState.sources.values.any { it === this }
        }

        // A track held only by the local participant also passes.
        val hasLocalAudioTrack = localParticipant.mediaState.audioState.sources.values.any { it === this }

        if (!hasTracks && !hasLocalAudioTrack) {
            Logger.v("AudioTrack $this is not safe: transport destroyed")
            false
        } else {
            this.id()
            Logger.v("AudioTrack $this is safe to access")
            true
        }
    } catch (e: IllegalStateException) {
        Logger.v("AudioTrack $this is not safe: disposed")
        false
    }
}
