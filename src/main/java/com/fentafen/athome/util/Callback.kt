/*
 * Single-method hook that a caller implements to run an action.
 */
package com.fentafen.athome.util

interface Callback {
    fun execute()
}
