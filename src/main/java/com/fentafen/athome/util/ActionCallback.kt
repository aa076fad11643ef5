/*
 * Declares two callbacks, a first and a second action, for implementers to handle.
 */
package com.fentafen.athome.util

interface ActionCallback{

    fun onFirstAction()

    fun onSecondAction()

}
