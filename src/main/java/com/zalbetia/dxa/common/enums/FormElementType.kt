/*
 * Kinds of form element, each carrying a lowercase label string; OTHER ("other") is the only one
 * not naming a specific widget.
 */
package com.zalbetia.dxa.common.enums

internal enum class FormElementType(val value: String) {
    TEXT("text"),
    BUTTON("button"),
    CHECKBOX("checkbox"),
    SWITCH("switch"),
    RADIO_GROUP("radiogroup"),
    RADIO_BUTTON("radiobutton"),
    DATE_PICKER("datepicker"),
    IMAGE_BUTTON("imagebutton"),
    SEEK_BAR("seekbar"),
    SPINNER("spinner"),
    PROGRESS_BAR("progressbar"),
    OTHER("other")
}
