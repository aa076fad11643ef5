/*
 * Per-kind collectability flags for experience, analysis and replay data, all true by default.
 */
package com.zalbetia.dxa.common.internal.models

internal data class SamplingResult(
    val isExperienceDataCollectable: Boolean = true,
    val isAnalysisDataCollectable: Boolean = true,
    val isReplayDataCollectable: Boolean = true
)
