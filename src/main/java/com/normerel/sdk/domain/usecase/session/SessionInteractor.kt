/*
 * Wraps SessionRepository for session use, passing most queries straight through and turning
 * repository failures into logs, null, false or error results rather than thrown exceptions.
 * Session id discovery by access code falls back to reading the HTTP error body, which can yield a
 * pin error or a follow-up discovery challenge. Connecting is a cold flow that discovers the
 * session, builds SessionData, connects the live session and then maps each socket result to a
 * ConnectionResult; none of this runs until the flow is collected.
 */
package com.normerel.sdk.domain.usecase.session

import com.normerel.sdk.CompletionError
import com.normerel.sdk.domain.SessionData
import com.normerel.sdk.domain.VideoTrackDimensions
import com.normerel.sdk.domain.entity.ConnectionResult
import com.normerel.sdk.domain.entity.JsonSerializable
import com.normerel.sdk.domain.entity.Permission
import com.normerel.sdk.domain.repository.SessionRepository
import com.normerel.sdk.domain.repository.SocketListener
import com.normerel.sdk.domain.usecase.session.model.DiscoveryRequest
import com.normerel.sdk.domain.usecase.session.model.IdFromPinError
import com.normerel.sdk.domain.usecase.session.model.IdFromPinResponse
import com.normerel.sdk.domain.usecase.session.model.IdentityInfo
import com.normerel.sdk.util.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import retrofit2.HttpException

internal class SessionInteractor(private val repo: SessionRepository) {

  // Maps a failed discovery HTTP response to a challenge request or a pin error
  private suspend fun parseDiscoveryException(httpException: HttpException): IdFromPinResponse? {
    // With no response or no error body, the result is null.
    val body = httpException.response()?.errorBody()?.string() ?: return null
    val error = try {
      JsonSerializable.json().decodeFromString<IdFromPinError>(body)
    } catch (_: Throwable) {
      // A body that is not valid IdFromPinError JSON is returned as the message, before the status
      // code is checked, so even non-400 responses reach the caller here.
      return IdFromPinError(message = body)
    }
    // Only a 400 with refCode 169400 or 170400 gives a result. For example, 400 with 169400 asks
    // the repository for a challenge, and 400 with 170400 returns the decoded error itself.
    return if (httpException.code() != 400)
      null
    else when (error.refCode) {
      169400 -> repo.requestDiscoveryChallenge()
      170400 -> error
      else -> null
    }
  }

  fun activeFeatures() = repo.activeFeatures()

  fun participant(cId: String) =
    repo.participant(cId)

  fun activeSpeakerId() = repo.activeSpeakerId()

  fun activeSpeaker() = repo.activeSpeaker()

  fun participant(
    identityInfo: IdentityInfo
  ) = repo.participant(identityInfo)

  fun participants() = repo.participants()

  fun localParticipant() = repo.localParticipant()

  fun getChatMessages() = repo.chatMessages()

  fun denyPermission(permission: Permission) =
    repo.denyPermission(permission)

  /**
   * Failures are logged and swallowed, so callers never see a disconnect exception.
   */
  suspend fun disconnect() {
    try {
      repo.disconnect()
    } catch (error: Throwable) {
      Logger.e("Failed to close session ${error.localizedMessage} ${error.stackTraceToString()}")
    }
  }

  fun grantPermission(permission: Permission) =
    repo.grantPermission(permission)

  fun revokePrivilege(privilege: Permission.Privilege) =
    repo.revokePrivilege(privilege)

  suspend fun sendChatMessage(message: String) {
    repo.sendChatMessage(message)
  }

  /**
   * Returns false both when the repository reports failure and when it throws.
   */
  suspend fun setActiveView(clientId: String): Boolean {
    try {
      return repo.setActiveView(clientId).also {
        if (it) Logger.d("Set active view command success")
        else Logger.w("Set active view command failure")
      }
    } catch (error: Exception) {
      Logger.e("Failed to set active view ${error.localizedMessage} ${error.stackTraceToString()}")
    }
    return false
  }

  /**
   * Errors are logged only, and the caller gets no signal that the update failed.
   */
  fun updateTrackDimensions(dimensions: VideoTrackDimensions) {
    try {
      repo.updateTrackDimensions(dimensions)
    } catch (error: Exception) {
      Logger.e("Failed to update VideTrack $dimensions Dimensions} ${error.stackTraceToString()}")
    }
  }

  suspend fun discoverSessionId(
    accessCode: String,
    clientName: String? = null,
    applicationId: String? = null
  ): IdFromPinResponse? =
    try {
      repo.discoverSessionId(accessCode, clientName, applicationId)
    } catch (e: Exception) {
      // Non-HTTP failures give null; HTTP failures are handed to the error-body parser.
      if (e !is HttpException) {
        Logger.e("Session id discovery failure ${e.localizedMessage}")
        null
      } else {
        parseDiscoveryException(e)
      }
    }

  fun connect(sessionCode: String, eventListener: SocketListener): Flow<ConnectionResult> =
    flow {
        val request = DiscoveryRequest(sessionCode, "beta")
        // Discovery must finish before connecting, since its response feeds SessionData and both
        // connection requests.
        val response = repo.discoverSession(request)
        val discoveryData = SessionData(request, response)
        Logger.i("Session ${response.id} connected")
        repo.connectSession(discoveryData.liveConnectData)
        // Each socket result emits one value: connected becomes Success with the discovery data,
        // and any unexpected type becomes an internal SocketError.
        repo.connectSocket(discoveryData.socketTransportRequest, eventListener).collect { result ->
          when (result) {
            is ConnectionResult.SocketConnected ->
              emit(ConnectionResult.Success(discoveryData))
            is ConnectionResult.SocketError ->
              emit(result)
            else -> {
              val error = CompletionError.InternalError("SessionInteractor received unknown ConnectionResult")
              emit(ConnectionResult.SocketError(error))
            }
          }
        }
    }.catch { e ->
      if (e !is Exception) throw e
      Logger.e("Session connection failure ${e.localizedMessage}")
      // Non-Exception throwables are rethrown above. Any exception from the steps ends the flow
      // with a single SocketError, whose message is empty when the exception has none.
      emit(ConnectionResult.SocketError(CompletionError.InternalError(e.localizedMessage ?: "")))
    }
}
