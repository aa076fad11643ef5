/*
 * Hands permission results to a single listener. listen replaces any earlier listener, and emit
 * clears it after the first non-null result, so later results in the same call reach no one.
 */
package com.normerel.sdk.util

object PermissionDispatcher {

    private var subscriber: ((Permission) -> Unit)? = null

    fun emit(overlay: Boolean? = null, camera: Boolean? = null, microphone: Boolean? = null) {
        overlay?.let {
            subscriber?.invoke(Permission.Overlay(it))
            subscriber = null
        }
        camera?.let {
            subscriber?.invoke(Permission.Camera(it))
            subscriber = null
        }
        microphone?.let {
            subscriber?.invoke(Permission.Microphone(it))
            subscriber = null
        }
    }


    fun listen(listener: (Permission) -> Unit) {
        subscriber = listener
    }


}
