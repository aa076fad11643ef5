package com.zalbetia.dxa.core.form

import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zalbetia.dxa.common.extensions.afterTextChanged
import com.zalbetia.dxa.common.extensions.onAction
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * FormEditTextElement represents a specific form element for an EditText view and extends from
 * BaseFormElement for handling the focus listener for texts. It is designed to handle changes in
 * the EditText and the "done" editor action performed by the user.
 *
 * @property textWatcherMap A map to store the text watchers for each field.
 * @property editTextLogger The logger instance for logging EditText-related actions.
 */
internal class FormEditTextElement(
    view: View,
    fieldView: FieldView,
    internal val textWatcherMap: MutableMap<String, TextWatcher>,
    logger: Logger
) : BaseFormElement<String>(view, fieldView, logger) {
    internal val editTextLogger: Logger = logger

    /**
     * The focus listener is attached on construction; text and editor-action listeners wait for
     * enableListeners.
     */
    init {
        logger.log(getMessage("FormEditTextElement-init"))
        enableFocusChangeListener()
    }

    /**
     * Text changes and the done action both set de, and both write only while it is zero, so
     * whichever fires first wins. A view that is not an EditText throws here.
     */
    override fun enableListeners() {
        (view as EditText).afterTextChanged(EditTextChangeHandler(this))
        editTextLogger.log(getMessage("enableEditorActionListener"))
        (view as EditText).onAction(EditorInfo.IME_ACTION_DONE, EditorActionHandler(this))
    }
}
