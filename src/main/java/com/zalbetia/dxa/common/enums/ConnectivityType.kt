/*
 * Network connection kinds, each with a label; NONE reads "not connected".
 */
package com.zalbetia.dxa.common.enums

internal enum class ConnectivityType(val value: String) {
    NONE("not connected"),
    WIFI("wifi"),
    MOBILE("mobile"),
    ETHERNET("ethernet"),
    BLUETOOTH("bluetooth")
}
