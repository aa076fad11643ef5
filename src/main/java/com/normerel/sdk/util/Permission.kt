/*
 * Carries the outcome of one permission request: the subclass names the permission and granted
 * holds the answer.
 */
package com.normerel.sdk.util

sealed class Permission(val granted: Boolean) {
    class Camera(granted: Boolean) : Permission(granted)
    class Microphone(granted: Boolean) : Permission(granted)
    class Overlay(granted: Boolean) : Permission(granted)
}
