/*
 * Four sampling categories with no attached value; each is identified only by name or ordinal.
 */
package com.zalbetia.dxa.common.enums

internal enum class SamplingType {
    EXPERIENCE,
    ANALYSIS,
    ANALYSIS_SCREEN,
    REPLAY
}
