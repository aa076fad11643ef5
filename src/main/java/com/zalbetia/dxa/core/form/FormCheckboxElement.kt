package com.zalbetia.dxa.core.form

import android.view.View
import android.widget.CheckBox
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * FormCheckboxElement represents a specific form element for a checkbox view and extends from
 * BaseFormElement for handling the focus listener for checkboxes. It is designed to handle changes
 * in the checkbox checked state and track changes in focus and checked status.
 *
 * @property checkboxLogger The logger instance for logging checkbox-related actions.
 */
internal class FormCheckboxElement(
    view: View,
    fieldView: FieldView,
    logger: Logger
) : BaseFormElement<String>(view, fieldView, logger) {
    private val checkboxLogger: Logger = logger

    /**
     * The focus listener is attached on construction; the checked listener is attached only when
     * enableListeners is called.
     */
    init {
        logger.log(getMessage("FormCheckbox-init"))
        enableFocusChangeListener()
    }

    /**
     * Enables listener for tracking when the checkbox is checked or unchecked.
     */
    private fun enableOnCheckedChangeListener() {
        (view as CheckBox).setOnCheckedChangeListener { _, isChecked ->
            checkboxLogger.log(
                getMessage(
                    "enableOnCheckedChangeListener",
                    mapOf("${fieldView.s} isChecked" to isChecked.toString())
                )
            )
            // Only the first check change while de is zero is recorded; later toggles only log.
            // With st 1000 and a change at 1400, de becomes 400 and ti grows by 400.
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
