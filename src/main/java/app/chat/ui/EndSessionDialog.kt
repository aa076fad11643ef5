/*
 * Asks for confirmation before ending a chat session and runs the action given to
 * setEndSessionAction only on the positive button.
 */
package app.chat.ui

import android.app.AlertDialog
import android.content.Context
import servicechat.R

open class EndSessionDialog {

    private class EmptyAction : () -> Unit {
        override fun invoke() {
            // no-op
        }

        companion object {
            val instance = EmptyAction()
        }
    }

    /**
     * Starts as a no-op, so confirming before an action is set just closes the dialog.
     */
    private var endSessionAction: () -> Unit = EmptyAction.instance

    open fun setEndSessionAction(accept: () -> Unit) {
        endSessionAction = accept
    }

    open fun show(context: Context) {
        // Negative, back or an outside tap close the dialog without the action, which is read when
        // the positive button is pressed, not when show is called.
        AlertDialog.Builder(context, R.style.Widget_ServiceChat_Dialog)
            .setTitle(R.string.chat_dialog_end_session_title)
            .setMessage(R.string.chat_dialog_end_session_message)
            .setPositiveButton(R.string.chat_dialog_end_session_positive) { _, _ -> endSessionAction.invoke() }
            .setNegativeButton(R.string.chat_dialog_negative) { dialog, _ -> dialog.dismiss() }
            .setCancelable(true)
            .show()
    }
}
