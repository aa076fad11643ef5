// Stand-in for the chat UI SDK's queue view (a renamed copy of the Salesforce chat UI SDK's
// internals; the SDK is not served). It keeps the line it shows while the visitor waits (queue
// position, or the estimated wait held between the minimum and maximum) in the activity's
// chat_queue_status view, if it has one, and drops it when the chat leaves the queue or ends.
package app.chat.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.chat.model.ChatState
import app.chat.model.EndReason
import app.chat.style.QueueStyle
import servicechat.R

open class QueueView(
    val activity: Activity,
    private val queueStyle: QueueStyle,
    private val minimumWaitTime: Int,
    private val maximumWaitTime: Int,
) {
    var message: String? = null
        private set(value) {
            field = value
            activity.findViewById<TextView?>(R.id.chat_queue_status)?.apply {
                text = value
                visibility = if (value == null) View.GONE else View.VISIBLE
            }
        }

    open fun update(chatState: ChatState, queuePosition: Int, estimatedWaitTime: Int) {
        if (chatState != ChatState.InQueue) {
            message = null
            return
        }
        when (queueStyle) {
            QueueStyle.Position -> updateQueuePosition(queuePosition)
            QueueStyle.EstimatedWaitTime -> updateEstimatedWaitTime(estimatedWaitTime, queuePosition)
        }
    }

    open fun updateEstimatedWaitTime(estimatedWaitTime: Int, queuePosition: Int) {
        if (estimatedWaitTime < 0) return
        val minutes = estimatedWaitTime.coerceIn(minimumWaitTime, maxOf(minimumWaitTime, maximumWaitTime))
        message = "Estimated wait: $minutes min"
    }

    open fun updateQueuePosition(position: Int) {
        if (position < 0) return
        message = "Position in queue: $position"
    }

    open fun handleChatEnd(endReason: EndReason) {
        message = null
    }
}
