/*
 * Immutable snapshot of screen size, insets, density, scale and orientation; each field has a
 * default, with scale 1.0 and frameRotation -1.
 */
package com.normerel.sdk.domain.entity

data class ScreenConfig(
    val width: Int = 0,
    val height: Int = 0,
    val topInset: Int = 0,
    val leftInset: Int = 0,
    val rightInset: Int = 0,
    val bottomInset: Int = 0,
    val density: Float = 0.0f,
    val densityDpi: Int = 0,
    val scale: Double = 1.0,
    val orientation: Int = 0,
    val frameRotation: Int = -1
) {
}
