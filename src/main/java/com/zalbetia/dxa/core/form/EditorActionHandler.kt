/*
 * Runs when the user presses the done key in a form EditText, and sets the field's delay as the
 * time since focus, unless a text change already set it.
 */
package com.zalbetia.dxa.core.form

/**
 * EditorActionHandler is a handler of editor action listener in EditText.
 *
 */
internal class EditorActionHandler(private val element: FormEditTextElement) : () -> Unit {
    override fun invoke() {
        if (element.fieldView.de == 0L) {
            element.editTextLogger.log(
                element.getMessage("enableEditorActionListener", mapOf("fieldView" to element.fieldView.s.toString()), "Setting delay for ")
            )
            element.fieldView.de = System.currentTimeMillis() - element.fieldView.st
        }
    }
}
