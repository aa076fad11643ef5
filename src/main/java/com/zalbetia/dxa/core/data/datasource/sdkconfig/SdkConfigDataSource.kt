/*
 * Top-level helpers that turn raw config values into usable ones. Integers are clamped into
 * bounds, and color strings are parsed with a fallback. Durations are floored at one, and integer
 * codes are mapped to image or video quality levels.
 */
package com.zalbetia.dxa.core.data.datasource.sdkconfig

import android.graphics.Color
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.VideoQualityLevel

val screenshotMaxCountRange = IntBounds(100, 5000)
val sessionTimeOutRange = IntBounds(10, 90)

// Clamps the value into the given bounds
fun Int.normalise(range: IntBounds): Int = when {
    // Example with screenshotMaxCountRange: 50 gives 100, 6000 gives 5000, and 300 stays 300.
    range.min <= this && this <= range.max -> this
    this < range.min -> range.min
    else -> range.max
}

// Falls back to grey when the color string cannot be parsed
fun String.normalizeColor(): Int {
    // A leading '#' is added only when missing, so "FF0000" and "#FF0000" parse the same.
    val colorString = if (this.startsWith("#")) this else "#$this"
    return try {
        Color.parseColor(colorString)
    } catch (e: IllegalArgumentException) {
        Color.parseColor("#808080")
    }
}

/**
 * Zero and negative values become 1, so -5 gives 1 while 7 stays 7.
 */
fun Int.normalizeMaxScreenDuration() = if (this < 1) 1 else this

/**
 * Any code that matches none of the five levels falls back to Average instead of failing.
 */
fun Int.toImageQualityLevel() = when (this) {
    ImageQualityLevel.Poor.level -> ImageQualityLevel.Poor
    ImageQualityLevel.Low.level -> ImageQualityLevel.Low
    ImageQualityLevel.Average.level -> ImageQualityLevel.Average
    ImageQualityLevel.High.level -> ImageQualityLevel.High
    ImageQualityLevel.Ultra.level -> ImageQualityLevel.Ultra
    else -> ImageQualityLevel.Average
}

/**
 * This mirrors the image mapping, with Average also the fallback for unknown codes.
 */
fun Int.toVideoQualityLevel() = when (this) {
    VideoQualityLevel.Poor.level -> VideoQualityLevel.Poor
    VideoQualityLevel.Low.level -> VideoQualityLevel.Low
    VideoQualityLevel.Average.level -> VideoQualityLevel.Average
    VideoQualityLevel.High.level -> VideoQualityLevel.High
    VideoQualityLevel.Ultra.level -> VideoQualityLevel.Ultra
    else -> VideoQualityLevel.Average
}
