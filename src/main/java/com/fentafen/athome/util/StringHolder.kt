package com.fentafen.athome.util

/**
 * Holds one nullable string for the whole process. The shown code only sets it.
 */
object StringHolder
{
    private var value:String? = null

    /** The launcher shortcut the app was opened from ("signin", "efile_quick_look"), if any. */
    fun getValue(): String? = value

    fun setValue(value: String?) {
        this.value = value
    }
}
