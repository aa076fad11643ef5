/*
 * Form tracking modes: ALL, NONE, or CUSTOM.
 */
package com.zalbetia.dxa.common.enums

enum class FormTrackingType {
    ALL,
    NONE,
    CUSTOM
}
