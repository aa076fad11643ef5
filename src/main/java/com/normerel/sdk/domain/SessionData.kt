/*
 * Holds values built from a discovery request and a session response for opening the socket and
 * the live connection, plus media sources saved across a reconnect.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.NormeRel
import com.normerel.sdk.domain.usecase.session.model.DiscoveryRequest
import com.normerel.sdk.domain.usecase.session.model.SessionRequest
import com.normerel.sdk.domain.usecase.session.model.SessionResponse
import com.normerel.sdk.domain.usecase.session.model.SocketRequest

internal class SessionData(request: DiscoveryRequest, sessionResponse: SessionResponse) {
    /**
     * A missing turn value in the response is passed on as an empty string.
     */
    val socketTransportRequest = SocketRequest(
        sessionResponse.servers.live.endpoint,
        request.code,
        sessionResponse.turn ?: ""
    )
    val liveConnectData = SessionRequest(
        sessionResponse.servers.live.endpoint,
        sessionResponse.id
    )

    /**
     * Both stay null until the socket disconnects, when SessionListener fills them with the local
     * participant's current source keys.
     */
    var audioSources: Set<NormeRel.AudioSource>? = null
    var videoSources: Set<NormeRel.VideoSource>? = null
}
