/*
 * Kinds of screen source, each with a lowercase label, including UNDEFINED.
 */
package com.zalbetia.dxa.common.enums

enum class ScreenType(val value: String) {
    ACTIVITY("activity"),
    FLUTTER("flutter"),
    FRAGMENT("fragment"),
    UNDEFINED("undefined")
}
