/*
 * Two device classes, phone and tablet, each with a lowercase label.
 */
package com.zalbetia.dxa.common.enums

internal enum class DeviceType(val value: String) {
    PHONE("phone"), TABLET("tablet")
}
