/*
 * Widget kinds that form tracking can meet, each with a lowercase label string.
 */
package com.zalbetia.dxa.common.enums

internal enum class FormWidgetsElementType(val value: String) {
    EDIT_TEXT("edittext"),
    BUTTON("button"),
    CHECKBOX("checkbox"),
    SWITCH("switch"),
    SWITCH_COMPAT("switchcompat"),
    RADIO_GROUP("radiogroup"),
    RADIO_BUTTON("radiobutton"),
    DATE_PICKER("datepicker"),
    IMAGE_VIEW("imageview"),
    IMAGE_BUTTON("imagebutton"),
    IMAGE_SWITCHER("imageswitcher"),
    TIME_PICKER_DIALOG("timepicker"),
    /**
     * DATE_PICKER shares this label, so a search of entries by label finds DATE_PICKER first.
     */
    DATE_PICKER_DIALOG("datepicker"),
    SEEK_BAR("seekbar"),
    SPINNER("spinner"),
    PROGRESS_BAR("progressbar")
}
