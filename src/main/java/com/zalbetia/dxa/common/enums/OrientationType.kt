/*
 * Four orientation names, each with a lowercase short code as its value.
 */
package com.zalbetia.dxa.common.enums

internal enum class OrientationType(val value: String) {
    VT2B("vt2b"),
    HL2R("hl2r"),
    VB2T("vb2t"),
    HR2L("hr2l")
}
