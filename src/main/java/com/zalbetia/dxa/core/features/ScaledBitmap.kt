/*
 * A width and height pair, both zero by default, with the same fields as OriginalBitmap.
 */
package com.zalbetia.dxa.core.features

data class ScaledBitmap(val width: Int = 0, val height: Int = 0)
