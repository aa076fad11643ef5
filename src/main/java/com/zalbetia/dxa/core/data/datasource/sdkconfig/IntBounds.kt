package com.zalbetia.dxa.core.data.datasource.sdkconfig

/**
 * Inclusive bounds that normalise clamps a config value into.
 */
data class IntBounds(val min: Int, val max: Int)
