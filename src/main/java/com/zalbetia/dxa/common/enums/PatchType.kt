/*
 * Kinds of patch record, each with the string it is written as; the values mix full words,
 * hyphenated names and short codes.
 */
package com.zalbetia.dxa.common.enums

internal enum class PatchType(val value: String) {
    GOAL("goal"),
    APPLICATION_ERROR("applicationError"),
    DIMENSION("dimension"),
    APP_MISC("aM"),
    CONNECTION_TYPE("cT"),
    CRASH("crash"),
    FORM_ELEMENT("form-element"),
    FORM_META("form-meta"),
    FORM_VIEW("form-view"),
    FIELD_VIEW("field-view"),
    FORM_VIEW_ERROR("form-view-error"),
    FIELD_VIEW_ERROR("field-view-error"),
    HTTP_ERROR("httperror"),
    INTERNAL_HTTP_ERROR("internal-httperror"),
    TOUCH_END("tE"),
    TOUCH_MOVE("tM"),
    TOUCH_BEGIN("tB"),
    TOUCH_NOT_STARTED("NotStarted"),
    SAMPLING_STATUS("samplingStatus"),
    /**
     * SCREEN_END is "aE" while SCREEN_START is "screen", so start and end values follow no common
     * pattern.
     */
    SCREEN_END("aE"),
    SCREEN_START("screen"),
    PERFORMANCE("performance"),
    SCROLL_ATTENTION("scroll");
}
