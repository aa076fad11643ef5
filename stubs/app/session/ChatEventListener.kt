// Stand-in for the chat UI SDK's session event listener (a renamed copy of the Salesforce chat UI
// SDK's internals; the SDK is not served): the queue updates of a waiting chat.
package app.session

interface ChatEventListener {
    fun onEstimatedWaitChanged(estimatedWaitTime: Int, queuePosition: Int)

    fun onQueuePositionChanged(position: Int)
}
