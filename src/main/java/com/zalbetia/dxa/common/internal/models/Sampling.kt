/*
 * Holds mutable sampling flags for experience, analysis and replay data. Each kind has a method
 * plus session and lead flags, and analysis also has an optional screen flag. Each normalized
 * getter combines a kind's session and lead flags by taking the larger value. It turns that value
 * back into a SamplingFlag by its position in values() and folds server-side outcomes into their
 * app-side counterparts. Results always reflect the latest assigned flags.
 */
package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod

internal data class Sampling(

    val experienceMethod: SamplingMethod,
    var experienceSessionFlag: SamplingFlag,
    var experienceLeadFlag: SamplingFlag,

    val analysisMethod: SamplingMethod,
    var analysisScreenFlag: SamplingFlag? = null,
    var analysisSessionFlag: SamplingFlag,
    var analysisLeadFlag: SamplingFlag,

    val replayMethod: SamplingMethod,
    var replaySessionFlag: SamplingFlag,
    var replayLeadFlag: SamplingFlag,

    var shouldNotifyNotCollect: Boolean = false
) {

    // Server-side sampling decisions are reported as their app-side counterparts
    fun getNormalizedAnalysisFlags(): Int {
        // Only the session and lead flags compete, so the screen flag never affects this result;
        // with values 1 and 3 the result starts from 3.
        val maxAnalyticsFlag = maxOf(analysisSessionFlag.value, analysisLeadFlag.value)
        // The maximum is used as an index into values(), so it must lie between zero and the
        // constant count minus one, or this throws.
        val analyticsFlagEnum = SamplingFlag.values()[maxAnalyticsFlag]
        return when (analyticsFlagEnum) {
            SamplingFlag.SERVER_IN_SAMPLE -> SamplingFlag.APP_IN_SAMPLE
            SamplingFlag.SERVER_OUT_OFF_SAMPLE -> SamplingFlag.APP_OUT_OFF_SAMPLE
            else -> analyticsFlagEnum
        }.value
    }

    fun getNormalizedExperienceFlags(): Int {
        // Uses the same max-of-session-and-lead rule as analysis, read through the property below.
        val maxExperienceFlag = this.experienceFlags
        val experienceFlagEnum = SamplingFlag.values()[maxExperienceFlag]
        return when (experienceFlagEnum) {
            SamplingFlag.SERVER_IN_SAMPLE -> SamplingFlag.APP_IN_SAMPLE
            SamplingFlag.SERVER_OUT_OFF_SAMPLE -> SamplingFlag.APP_OUT_OFF_SAMPLE
            else -> experienceFlagEnum
        }.value
    }

    fun getNormalizedReplayFlags(): Int {
        val maxReplayFlag = this.replayFlags
        val replayFlagEnum = SamplingFlag.values()[maxReplayFlag]
        return when (replayFlagEnum) {
            SamplingFlag.SERVER_IN_SAMPLE -> SamplingFlag.APP_IN_SAMPLE
            SamplingFlag.SERVER_OUT_OFF_SAMPLE -> SamplingFlag.APP_OUT_OFF_SAMPLE
            else -> replayFlagEnum
        }.value
    }

    /**
     * Recomputed on every read, so a later change to either flag shows up at once.
     */
    val experienceFlags: Int
        get() {
            return maxOf(experienceSessionFlag.value, experienceLeadFlag.value)
        }

    val replayFlags: Int
        get() {
            return maxOf(replaySessionFlag.value, replayLeadFlag.value)
        }
}
