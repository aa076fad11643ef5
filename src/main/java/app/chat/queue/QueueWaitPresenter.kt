/*
 * Drives a queue-waiting screen for a chat session. On construction it registers itself as a
 * listener on the chat UI client and on the client's event source, starts the client, and marks
 * itself Initializing. State, position and wait-time callbacks are stored in fields and pushed to
 * a QueueView. The view is created on first use for a weakly held activity, falling back to the
 * tracker's current activity. Restarting, ending, ending with a reason, or reaching Connected
 * removes both listeners, so later callbacks from those sources no longer reach this presenter.
 */
package app.chat.queue

import android.app.Activity
import app.chat.ChatUiClient
import app.chat.listener.ChatStateListener
import app.chat.model.ChatState
import app.chat.model.EndReason
import app.chat.style.QueueStyle
import app.chat.ui.QueueView
import app.session.ChatClient
import app.session.ChatEventListener
import app.session.SessionRepository2
import app.util.ActivityTracker
import app.util.WeakActivityRef

class QueueWaitPresenter(
    private val mChatUIClient: ChatUiClient,
    private val mActivityTracker: ActivityTracker,
    private val mQueueStyle: QueueStyle,
    private val mMinimumWaitTime: Int,
    private val mMaximumWaitTime: Int,
) : ChatStateListener, SessionRepository2, ChatEventListener {

    private var chatClient: ChatClient? = null
    private var queueView: QueueView? = null
    /**
     * The init block replaces this with Initializing once the client has been started.
     */
    private var chatState: ChatState = ChatState.Ready // default to Ready
    /**
     * -1 means no update has arrived yet; the view receives this value as-is until
     * onEstimatedWaitChanged or onQueuePositionChanged stores a real one.
     */
    private var queuePosition = -1
    private var estimatedWaitTime = -1
    /**
     * A weak reference, so the presenter does not keep a destroyed activity alive; it stays empty
     * until the first refreshView that finds an activity.
     */
    private var activityRef: WeakActivityRef<Activity> = WeakActivityRef.empty()

    init {
        // Both listeners are attached before initialize() is called, so the presenter is already
        // registered when the client starts.
        registerListeners()
        mChatUIClient.initialize()
        chatState = ChatState.Initializing
    }

    private fun registerListeners() {
        mChatUIClient.addListener(this)
        mChatUIClient.eventSource().addListener(this)
    }

    private fun updateQueueView(activity: Activity, chatState: ChatState) {
        // The view is built once, with whichever activity is passed first, and is reused
        // afterwards even if a later refresh uses a different activity.
        if (queueView == null) {
            queueView = QueueView(
                activity = activity,
                queueStyle = mQueueStyle,
                minimumWaitTime = mMinimumWaitTime,
                maximumWaitTime = mMaximumWaitTime,
            )
        }

        // Every refresh passes the stored position and wait time along with the state, so values
        // that arrived before the view existed are still shown.
        queueView?.update(
            chatState = chatState,
            queuePosition = queuePosition,
            estimatedWaitTime = estimatedWaitTime
        )
    }

    private fun setActivity(activity: Activity) {
        activityRef = WeakActivityRef.of(activity)
    }

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused() = Unit

    override fun onStateChanged(state: ChatState) {
        chatState = state

        refreshView()
        // The view is refreshed with the Connected state first, then both listeners are detached.
        if (state == ChatState.Connected) onChatEnded()
    }

    override fun onEstimatedWaitChanged(estimatedWaitTime: Int, queuePosition: Int) {
        this.estimatedWaitTime = estimatedWaitTime
        this.queuePosition = queuePosition
        // The fields are stored for every style, but the live view update only happens in the
        // EstimatedWaitTime style; if no view exists yet, the next refreshView shows the stored
        // values.
        if (mQueueStyle == QueueStyle.EstimatedWaitTime) {
            queueView?.updateEstimatedWaitTime(
                estimatedWaitTime = estimatedWaitTime,
                queuePosition = queuePosition
            )
        }
    }

    fun unregisterListeners() {
        mChatUIClient.removeListener(this)
        mChatUIClient.eventSource().removeListener(this)
    }

    override fun getChatState(): ChatState = chatState

    override fun refreshView() {
        // Prefers the remembered activity; if it has been collected or was never set, asks the
        // tracker; if both give null, the refresh does nothing.
        val activity = activityRef.get() ?: mActivityTracker.currentActivity()
        if (activity != null) {
            updateQueueView(
                activity = activity,
                chatState = chatState
            )
            // The activity actually used is remembered so later refreshes draw to the same
            // activity.
            setActivity(activity)
        }
    }

    override fun setChatClient(chatClient: ChatClient) {
        this.chatClient = chatClient
    }

    override fun onChatRestarted() {
        unregisterListeners()
    }

    override fun onChatEnded() {
        unregisterListeners()
    }

    override fun onChatEndedWithReason(endReason: EndReason) {
        // Listeners are removed before the view is told the end reason.
        onChatEnded()
        queueView?.handleChatEnd(endReason)
    }

    override fun onQueuePositionChanged(position: Int) {
        queuePosition = position
        // Mirrors onEstimatedWaitChanged: the position is always stored, but the view is only
        // updated live in the Position style.
        if (mQueueStyle == QueueStyle.Position) {
            queueView?.updateQueuePosition(position)
        }
    }
}
