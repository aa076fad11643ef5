// Stand-in for the chat UI SDK's contract between the chat UI client and a presenter (a renamed
// copy of the Salesforce chat UI SDK's internals; the SDK is not served), under the name
// QueueWaitPresenter gives it: the calls a presenter gets about activities and the chat's life.
package app.session

import android.app.Activity
import app.chat.model.ChatState
import app.chat.model.EndReason

interface SessionRepository2 {
    fun onActivityResumed(activity: Activity)

    fun onActivityPaused()

    fun getChatState(): ChatState

    fun refreshView()

    fun setChatClient(chatClient: ChatClient)

    fun onChatRestarted()

    fun onChatEnded()

    fun onChatEndedWithReason(endReason: EndReason)
}
