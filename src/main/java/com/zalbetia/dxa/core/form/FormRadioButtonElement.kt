package com.zalbetia.dxa.core.form

import android.view.View
import android.widget.RadioButton
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * FormRadioButtonElement represents a specific form element for a RadioButton view and extends from
 * BaseFormElement for handling the focus listener for radio buttons. It is designed to handle
 * clicks on the RadioButton.
 *
 * @property radioLogger The logger instance for logging RadioButton-related actions.
 */
internal class FormRadioButtonElement(
    view: View,
    fieldView: FieldView,
    logger: Logger
) : BaseFormElement<String>(view, fieldView, logger) {
    private val radioLogger: Logger = logger

    /**
     * The focus listener is attached on construction; the click listener waits for
     * enableListeners.
     */
    init {
        logger.log(getMessage("FormRadioButton-init"))
        enableFocusChangeListener()
    }

    /**
     * Enables the listener for tracking when the RadioButton is clicked.
     */
    private fun enableClickListener() {
        radioLogger.log(getMessage("enableClickListener"))
        (view as RadioButton).setOnClickListener {
            // Clicks are only logged; unlike the other elements, no timing fields change here.
            radioLogger.log(
                getMessage("${fieldView.s} clicked")
            )
        }
    }

    override fun enableListeners() {
        enableClickListener()
    }
}
