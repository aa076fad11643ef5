/*
 * Wraps each WebRTC session operation of SessionRepository in a try/catch so that no exception
 * escapes to callers. Failures are logged and then turned into a ConnectionResult.WebRtcError, an
 * ActionResult.Failure or a false return, or are simply swallowed, depending on the operation. The
 * only state is the repository. The reconnect flow recreates the transport first, then reconnects
 * the send side and finally the receive side.
 */
package com.normerel.sdk.domain.usecase.webrtc

import com.normerel.sdk.CompletionError
import com.normerel.sdk.domain.entity.ActionResult
import com.normerel.sdk.domain.entity.AudioProfile
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.VideoProfile
import com.normerel.sdk.domain.entity.mediasoup.ConsumerClose
import com.normerel.sdk.domain.entity.mediasoup.ConsumerInfo
import com.normerel.sdk.domain.repository.SessionRepository
import com.normerel.sdk.util.Logger

internal class WebRtcInteractor(
    private val repo: SessionRepository
) {

    /**
     * Swallows its own exception, so a failed receive reconnection never reaches the catch in
     * reconnect, which still returns true.
     */
    private fun reconnectReceive() {
        try {
            repo.reconnectReceive()
        } catch (e: Exception) {
            Logger.e("WebRtc receive transport reconnection failure " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    /**
     * Like reconnectReceive, catches its own failure, so a send error does not stop the receive
     * reconnection that reconnect runs next.
     */
    private fun reconnectSend() {
        try {
            repo.reconnectSend()
        } catch (e: Exception) {
            Logger.e("WebRtc send transport reconnection failure " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    /**
     * Passes the repository's result through unchanged. A thrown exception instead becomes
     * WebRtcError(InternalError) carrying the message, or an empty string when the message is
     * null.
     */
    suspend fun connect(listener: WebRtcClientListener): ConnectionResult {
        try {
            val result = repo.createWebRtcTransport(listener)
            return result
        } catch (e: Exception) {
            Logger.e("WebRtc connection failure " + e.localizedMessage)
            e.printStackTrace()
            return ConnectionResult.WebRtcError(CompletionError.InternalError(e.localizedMessage ?: ""))
        }
    }

    /**
     * Calls the same repository method as dispose and differs only in its log text. Errors are
     * logged but not rethrown, so the caller cannot tell whether disposal failed.
     */
    suspend fun disconnect() {
        try {
            repo.disposeWebRtcTransport()
        } catch (e: Exception) {
            Logger.e("WebRtc connection failure " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    suspend fun dispose() {
        try {
            repo.disposeWebRtcTransport()
        } catch (e: Exception) {
            Logger.e("WebRtc failed to dispose client " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    /**
     * Failures are logged at warning level and swallowed, so the caller gets no signal that the
     * consumer was not closed.
     */
    suspend fun participantClosedTrack(close: ConsumerClose) {
        try {
            repo.participantClosedTrack(close)
        } catch (e: Exception) {
            Logger.w("WebRtc failed to attach a new consumer " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    suspend fun participantJoinedTrack(info: ConsumerInfo) {
        try {
            repo.participantJoinedTrack(info)
        } catch (e: Exception) {
            Logger.w("WebRtc failed to attach a new consumer " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    /**
     * The raw string goes to the repository unparsed. As with the other participant handlers,
     * failures only produce a warning.
     */
    suspend fun participantLeft(data: String) {
        try {
            repo.participantLeft(data)
        } catch (e: Exception) {
            Logger.w("WebRtc failed to handle participant left " + e.localizedMessage)
            e.printStackTrace()
        }
    }

    // Reports failure when the transport could not be recreated
    suspend fun reconnect(listener: WebRtcClientListener): Boolean {
        try {
            // The returned ConnectionResult is discarded, so only a thrown exception here leads to
            // false. A WebRtcError returned without throwing still lets reconnect return true.
            repo.createWebRtcTransport(listener)
            reconnectSend()
            reconnectReceive()
            return true
        } catch (e: Exception) {
            Logger.e("WebRtc connection failure " + e.localizedMessage)
            e.printStackTrace()
        }
        return false
    }

    suspend fun startAudioSharing(profile: AudioProfile): ActionResult {
        // Errors become ActionResult.Failure with the exception message, or "unknown error" when
        // the message is null. The same pattern holds for the other sharing methods.
        return try {
            repo.startAudioSharing(profile)
        } catch (e: Exception) {
            Logger.e("Client failed to set audio state " + profile.name + " : " + e.localizedMessage)
            e.printStackTrace()
            ActionResult.Failure(e.localizedMessage ?: "unknown error")
        }
    }

    suspend fun startVideoSharing(profile: VideoProfile): ActionResult {
        return try {
            repo.startVideoSharing(profile)
        } catch (e: Exception) {
            Logger.e("Client failed to set video state " + profile.name + " : " + e.localizedMessage)
            e.printStackTrace()
            ActionResult.Failure(e.localizedMessage ?: "unknown error")
        }
    }

    suspend fun stopAudioSharing(profile: AudioProfile?): ActionResult {
        return try {
            repo.stopAudioSharing(profile)
        } catch (e: Exception) {
            // A null profile is logged under the name "all".
            val name = profile?.name ?: "all"
            Logger.e("Client failed to stop sharing audio source " + name + " : " + e.localizedMessage)
            e.printStackTrace()
            ActionResult.Failure(e.localizedMessage ?: "unknown error")
        }
    }

    suspend fun stopVideoSharing(profile: VideoProfile?): ActionResult {
        return try {
            repo.stopVideoSharing(profile)
        } catch (e: Exception) {
            val name = profile?.name ?: "all"
            Logger.e("Client failed to stop sharing video source " + name + " : " + e.localizedMessage)
            e.printStackTrace()
            ActionResult.Failure(e.localizedMessage ?: "unknown error")
        }
    }
}
