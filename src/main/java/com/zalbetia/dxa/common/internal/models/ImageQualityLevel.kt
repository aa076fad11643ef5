/*
 * Fixed ladder of five image quality steps, each pairing an ordinal level with a quality
 * percentage.
 */
package com.zalbetia.dxa.common.internal.models

/**
 * Sealed, so a when over these objects needs no else branch.
 */
sealed class ImageQualityLevel(val level: Int, val qualityPercent: Int) {
    object Poor    : ImageQualityLevel(0, 10)
    object Low     : ImageQualityLevel(1, 25)
    object Average : ImageQualityLevel(2, 50)
    object High    : ImageQualityLevel(3, 75)
    object Ultra   : ImageQualityLevel(4, 100)
}
