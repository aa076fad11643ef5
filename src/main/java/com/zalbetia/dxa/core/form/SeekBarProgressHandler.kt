/*
 * Runs on each SeekBar progress change and logs the value. Only while the delay is zero does it
 * stamp the end time, add the time since focus to ti and set the delay.
 */
package com.zalbetia.dxa.core.form

/**
 * SeekBarProgressHandler is a handler of after progress changed listener in SeekBar.
 *
 */
internal class SeekBarProgressHandler(
    private val element: FormSeekBarElement
) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        element.seekBarLogger.log(
            element.getMessage(
                "enableOnSeekBarChangeListener",
                mapOf("${element.fieldView.s} progress" to progress.toString())
            )
        )
        if (element.fieldView.de == 0L) {
            element.fieldView.et = System.currentTimeMillis()
            element.fieldView.ti += (element.fieldView.et - element.fieldView.st)
            // The delay matches the span just added to ti, apart from the gap between the two
            // clock reads.
            element.fieldView.de = System.currentTimeMillis() - element.fieldView.st
        }
    }
}
