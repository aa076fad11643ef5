package com.zalbetia.dxa.core.data.models

import kotlinx.serialization.Serializable

/**
 * The sampling flags a screen was recorded with; a null analytics screen flag means none was set.
 */
@Serializable
data class SamplingStatus(
    val experienceFlag: Int?,
    val analysisFlag: Int?,
    val recordingFlag: Int?,
    val analyticsScreenFlag: Int?
) : CollectionType()
