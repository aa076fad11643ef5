package com.zalbetia.dxa.core.form

import android.view.View
import android.widget.SeekBar
import com.zalbetia.dxa.common.extensions.afterProgressChanged
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * FormSeekBarElement represents a specific form element for a SeekBar view and extends from
 * BaseFormElement for handling the focus listener for seek bars. It is designed to handle changes
 * in the SeekBar progress and track the progress value as the user interacts with it.
 *
 * @property seekBarLogger The logger instance for logging SeekBar-related actions.
 */
internal class FormSeekBarElement(
    view: View,
    fieldView: FieldView,
    logger: Logger
) : BaseFormElement<String>(view, fieldView, logger) {
    internal val seekBarLogger = logger

    /**
     * The focus listener is attached on construction; the progress listener waits for
     * enableListeners.
     */
    init {
        logger.log(getMessage("FormSeekBar-init"))
        enableFocusChangeListener()
    }

    /**
     * SeekBarProgressHandler records timing only on the first progress change while de is zero. A
     * view that is not a SeekBar throws here.
     */
    override fun enableListeners() {
        seekBarLogger.log(getMessage("enableOnSeekBarChangeListener"))
        (view as SeekBar).afterProgressChanged(SeekBarProgressHandler(this))
    }
}
