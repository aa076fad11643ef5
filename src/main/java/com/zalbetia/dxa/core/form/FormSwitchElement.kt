package com.zalbetia.dxa.core.form

import android.view.View
import android.widget.Switch
import androidx.appcompat.widget.SwitchCompat
import com.zalbetia.dxa.common.enums.FormWidgetsElementType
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
        (if (view::class.simpleName?.lowercase()
                ?.contains(FormWidgetsElementType.SWITCH_COMPAT.value)!!
        ) {
            // This cast is chosen when the lowercased simple class name contains the SWITCH_COMPAT
            // value; any other view is cast to Switch and throws if it is not one.
            view as SwitchCompat
        } else {
            view as Switch
        }).setOnCheckedChangeListener { _, isChecked ->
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
