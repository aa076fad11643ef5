/*
 * Host platforms, each with a lowercase name; NONE is "none".
 */
package com.zalbetia.dxa.common.enums

enum class PlatformType(val platform: String) {
    NONE(platform = "none"),
    ANDROID(platform = "android"),
    FLUTTER(platform = "flutter")
}
