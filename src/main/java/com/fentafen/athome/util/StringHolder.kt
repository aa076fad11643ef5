package com.fentafen.athome.util

/**
 * Holds one nullable string for the whole process. The shown code only sets it.
 */
object StringHolder
{
    private var value:String? = null

    fun setValue(value: String?) {
        this.value = value
    }
}
