/*
 * Builds session and WebRTC interactors over one shared SessionRepository, and each call returns a
 * new interactor instance.
 */
package com.normerel.sdk.domain.usecase

import com.normerel.sdk.domain.repository.SessionRepository
import com.normerel.sdk.domain.usecase.session.SessionInteractor
import com.normerel.sdk.domain.usecase.webrtc.WebRtcInteractor

internal class UseCaseProvider(private val repo: SessionRepository) {
    fun session(): SessionInteractor = SessionInteractor(repo)
    fun webRtc(): WebRtcInteractor = WebRtcInteractor(repo)
}
