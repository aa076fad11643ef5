/*
 * Runs after each text change of a form EditText. It logs the text length and, while the field's
 * delay is still zero, stores the watcher under the field key and sets the delay.
 */
package com.zalbetia.dxa.core.form

import android.text.TextWatcher

/**
 * EditTextChangeHandler is a handler of after text change listener in EditText.
 *
 */
internal class EditTextChangeHandler(private val element: FormEditTextElement) : (String, TextWatcher) -> Unit {
    override fun invoke(text: String, textWatcher: TextWatcher) {
        element.editTextLogger.log(element.getMessage("enableAfterTextChangedListener", mapOf("text length" to text.length)))
        if (element.fieldView.de == 0L) {
            element.textWatcherMap[element.fieldView.s!!] = textWatcher
            element.editTextLogger.log(
                element.getMessage(
                    "enableAfterTextChangedListener",
                    mapOf("textWatcherMap" to element.textWatcherMap.toString())
                )
            )
            element.editTextLogger.log(
                element.getMessage(
                    "enableAfterTextChangedListener", mapOf("fieldView" to element.fieldView.s.toString()), "Setting delay for"
                )
            )
            // The delay is the time since focus was gained, because the focus listener sets st;
            // for example, st 1000 and now 1750 give 750.
            element.fieldView.de = System.currentTimeMillis() - element.fieldView.st
        }
    }
}
