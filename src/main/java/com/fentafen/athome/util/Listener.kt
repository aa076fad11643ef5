/*
 * Three-method callback contract that implementers fill in for each event.
 */
package com.fentafen.athome.util

interface Listener {
    fun onFirstEvent()
    fun onSecondEvent()
    fun onThirdEvent()
}
