package com.zalbetia.dxa.core.form

import android.view.View
import com.zalbetia.dxa.common.extensions.hasFormElementType
import com.zalbetia.dxa.common.internal.logic.Logger
import com.zalbetia.dxa.core.data.models.FieldView

/**
 * BaseFormElement is the base class for all form elements. It provides the basic structure for
 * handling different types of form elements. It also handles enabling the focus listener for the
 * element.
 *
 * @property view The view that represents the form element.
 * @property fieldView The associated field view with the form element.
 * @property logger The logger instance to log actions.
 */
internal open class BaseFormElement<T>(
    val view: View,
    val fieldView: FieldView,
    private val logger: Logger
) {
    /**
     * Enables a basic listener to observe changes in focus for the view.
     */
    fun enableFocusChangeListener() {
        logger.log(getMessage("enableFocusChangeListener"))
        // This replaces any focus listener already set on the view.
        view.setOnFocusChangeListener { _, hasFocus ->
            logger.log(
                getMessage(
                    "enableFocusChangeListener",
                    mapOf(
                        "${fieldView.s} focusChange" to hasFocus,
                        "type" to view.hasFormElementType()
                    )
                )
            )
            val currentTime = System.currentTimeMillis()
            when (hasFocus) {
                true -> {
                    // Each focus gain stamps st and bumps `in`; each loss stamps et and adds et
                    // minus st to ti. Gaining focus at 1000 and losing it at 1600 adds 600.
                    fieldView.st = currentTime
                    fieldView.`in`++
                }

                else -> {
                    fieldView.et = currentTime
                    fieldView.ti += (fieldView.et - fieldView.st)
                }
            }
        }
    }

    open fun enableListeners() {}
    open fun removeListeners() {}

    /**
     * An empty items map yields only the header, and otherText appears only when items is
     * non-empty. Each entry ends with " | ", as in "a: 1 | ".
     */
    fun getMessage(
        methodName: String,
        items: Map<String, Any?> = mutableMapOf(),
        otherText: String = ""
    ): String {
        var result = "\ud83d\udccb FeatureFormAnalytics::$methodName method called"

        if (items.isNotEmpty()) {
            result += " -> $otherText "
            items.forEach { (key, value) ->
                result += "$key: $value | "
            }
        }

        return result
    }
}
