package com.fentafen.athome.util

import android.graphics.Typeface

/**
 * One styled range for [SpannableTextBuilder]: characters [start, end) get the typeface, bold,
 * colour and text size given here. A colour or size of -1 leaves that attribute as it is.
 */
class SpannableInfo(
    private val start: Int,
    private val end: Int,
    private val typeface: Typeface?,
    private val bold: Boolean,
    private val color: Int,
    private val size: Int
) {
    fun start(): Int = start

    fun end(): Int = end

    fun typeface(): Typeface? = typeface

    fun isBold(): Boolean = bold

    fun color(): Int = color

    fun size(): Int = size
}
