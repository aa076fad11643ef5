package com.zalbetia.dxa.common.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.SeekBar

/**
 * Calls afterTextChanged with the new text and the watcher that was added, so it can be removed.
 */
fun EditText.afterTextChanged(afterTextChanged: (String, TextWatcher) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged(editable.toString(), this)
        }
    })
}

/**
 * Runs action when the editor action with actionId is performed; other actions go on as usual.
 */
fun EditText.onAction(actionId: Int, action: () -> Unit) {
    setOnEditorActionListener { _, id, _ ->
        if (id == actionId) {
            action()
            true
        } else {
            false
        }
    }
}

/**
 * Calls afterProgressChanged with each new progress of the SeekBar.
 */
fun SeekBar.afterProgressChanged(afterProgressChanged: (Int) -> Unit) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            afterProgressChanged(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    })
}
