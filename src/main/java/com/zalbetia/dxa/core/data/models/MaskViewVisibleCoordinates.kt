/*
 * Holds left, top, right and bottom Float edges; unlike its neighbors, it is not serializable.
 */
package com.zalbetia.dxa.core.data.models

data class MaskViewVisibleCoordinates(val left: Float, val top: Float, val right: Float, val bottom: Float)
