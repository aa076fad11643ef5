/*
 * Two sampling stop flags, both false by default.
 */
package com.zalbetia.dxa.common.internal.models

internal data class SamplingFlutter(
    val stopTrackingDueToSampling: Boolean = false,
    val stopRecordingDueToSampling: Boolean = false
)
