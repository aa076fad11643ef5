package com.zalbetia.dxa.core.form

import android.view.View
import android.widget.CompoundButton
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * FormSwitchElement represents a specific form element for a Switch view and extends from
 * BaseFormElement for handling the focus listener for Switch. It is designed to handle changes in
 * the Switch checked state and track the state of the Switch view.
 *
 * @property switchLogger The logger instance for logging Switch-related actions.
 */
internal class FormSwitchElement(
    view: View,
    fieldView: FieldView,
    logger: Logger
) : BaseFormElement<String>(view, fieldView, logger) {
    private val switchLogger: Logger = logger

    init {
        logger.log(getMessage("FormSwitch-init"))
        enableFocusChangeListener()
    }

    /**
     * Enables the listener for tracking when the Switch is checked or unchecked.
     */
    private fun enableOnCheckedChangeListener() {
        // Switch and SwitchCompat are both a CompoundButton; another view named like a switch
        // (a ViewSwitcher) gets no listener.
        (view as? CompoundButton)?.setOnCheckedChangeListener { _, isChecked ->
            switchLogger.log(
                getMessage(
                    "enableOnCheckedChangeListener",
                    mapOf("${fieldView.s} isChecked" to isChecked.toString())
                )
            )
            // Only the first checked change while de is zero is recorded; later toggles only log.
            // With st 500 and a toggle at 800, de becomes 300 and ti grows by 300.
            if (fieldView.de == 0L) {
                fieldView.et = System.currentTimeMillis()
                fieldView.ti += (fieldView.et - fieldView.st)
                fieldView.de = System.currentTimeMillis() - fieldView.st
            }
        }
    }

    override fun enableListeners() {
        enableOnCheckedChangeListener()
    }
}
