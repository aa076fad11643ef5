// Stand-in for the chat UI SDK's UI client (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served): holds the chat state listeners and the event source of the
// session's queue updates, and passes states and updates on to them. sessionListener joins it to
// the chat core: the listener to set on the ChatSessionManager.
package app.chat

import app.chat.listener.ChatStateListener
import app.chat.model.ChatState
import app.session.ChatEventListener
import com.salesforce.android.chat.core.events.ChatSessionListener
import com.salesforce.android.chat.core.model.ChatSessionState

open class ChatUiClient {
    private val listeners = mutableSetOf<ChatStateListener>()
    private val eventSource = EventSource()

    open fun initialize() {
        setState(ChatState.Initializing)
    }

    open fun setState(state: ChatState) {
        listeners.toList().forEach { it.onStateChanged(state) }
    }

    open fun addListener(listener: ChatStateListener) {
        listeners.add(listener)
    }

    open fun removeListener(listener: ChatStateListener) {
        listeners.remove(listener)
    }

    open fun eventSource(): EventSource = eventSource

    /**
     * The chat core's listener for this client: session states and queue updates drive this
     * client's listeners, and every event also reaches [feed] (the chat feed's listener).
     */
    open fun sessionListener(feed: ChatSessionListener): ChatSessionListener = object : ChatSessionListener by feed {
        override fun onSessionStateChange(state: ChatSessionState) {
            setState(ChatState.valueOf(state.name))
            feed.onSessionStateChange(state)
        }

        override fun onQueuePositionUpdate(position: Int) {
            eventSource.queuePositionChanged(position)
            feed.onQueuePositionUpdate(position)
        }
    }

    open class EventSource {
        private val listeners = mutableSetOf<ChatEventListener>()

        open fun addListener(listener: ChatEventListener) {
            listeners.add(listener)
        }

        open fun removeListener(listener: ChatEventListener) {
            listeners.remove(listener)
        }

        open fun estimatedWaitChanged(estimatedWaitTime: Int, queuePosition: Int) {
            listeners.toList().forEach { it.onEstimatedWaitChanged(estimatedWaitTime, queuePosition) }
        }

        open fun queuePositionChanged(position: Int) {
            listeners.toList().forEach { it.onQueuePositionChanged(position) }
        }
    }
}
