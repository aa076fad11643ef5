/*
 * Layout container kinds, each paired with a layout class name except OTHER.
 */
package com.zalbetia.dxa.common.enums

internal enum class LayoutType(val value: String) {
    RELATIVE("RelativeLayout"),
    LINEAR("LinearLayout"),
    TABLE("TableLayout"),
    FRAME("FrameLayout"),
    GRID("GridLayout"),
    OTHER("")
}
