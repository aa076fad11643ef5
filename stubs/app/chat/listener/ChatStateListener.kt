// Stand-in for the chat UI SDK's chat state listener (a renamed copy of the Salesforce chat UI
// SDK's internals; the SDK is not served).
package app.chat.listener

import app.chat.model.ChatState

interface ChatStateListener {
    fun onStateChanged(state: ChatState)
}
