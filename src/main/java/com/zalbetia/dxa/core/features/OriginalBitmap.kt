/*
 * A width and height pair, both zero by default.
 */
package com.zalbetia.dxa.core.features

data class OriginalBitmap(val width: Int = 0, val height: Int = 0)
