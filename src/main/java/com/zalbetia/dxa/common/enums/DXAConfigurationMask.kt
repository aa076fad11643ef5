/*
 * View kinds that can be masked, plus NO_MASK for none.
 */
package com.zalbetia.dxa.common.enums

enum class DXAConfigurationMask {
    DIALOG,
    EDIT_TEXT,
    IMAGE_VIEW,
    TEXT_VIEW,
    WEB_VIEW,
    NO_MASK
}
