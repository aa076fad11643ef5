/*
 * Forwards an incoming chat message unchanged to the session's listeners.
 */
package com.normerel.sdk.domain

import com.normerel.sdk.domain.entity.ChatMessage

internal suspend fun Session.dispatchChatMessage(chatMessage: ChatMessage) {
    listenersHolder.onChatMessage(chatMessage)
}
