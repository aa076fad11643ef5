/*
 * After the socket reconnects, re-establishes WebRTC, then sends a chat message.
 */
package com.normerel.sdk.domain

internal suspend fun onSocketReconnected(session: Session) {
    session.reconnectWebRtc()
    session.useCase.session().sendChatMessage("")
}
