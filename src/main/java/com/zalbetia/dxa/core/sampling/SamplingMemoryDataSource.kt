/*
 * Holds the current in-memory sampling configuration and the session flags set against it.
 * updateSessionFlag writes straight into the stored Sampling when one exists. Otherwise
 * experience, analysis and replay flags are parked as pending, copied onto the next Sampling
 * passed to put, then cleared. The derived properties read the stored Sampling, so they give null
 * or false until put is called and again after invalidate.
 */
package com.zalbetia.dxa.core.sampling

import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod
import com.zalbetia.dxa.common.enums.SamplingType
import com.zalbetia.dxa.common.internal.models.Sampling

internal object SamplingMemoryDataSource {

    private var sampling: Sampling? = null

    /**
     * Pending values are set only while no Sampling is stored; put consumes and resets each one.
     */
    private var experienceFlagPending: SamplingFlag? = null
    private var analysisFlagPending: SamplingFlag? = null
    private var replayFlagPending: SamplingFlag? = null

    val isWeightedForExperience: Boolean
        get() = sampling?.experienceMethod == SamplingMethod.WEIGHTED
    val isWeightedForReplay: Boolean
        get() = sampling?.replayMethod == SamplingMethod.WEIGHTED

    /**
     * Null unless the experience method is weighted; then 1 when the normalized experience flags
     * equal APP_IN_SAMPLE's value, and 0 for any other value.
     */
    val experiencePostSamplingFlag: Int?
        get() = when (isWeightedForExperience) {
            true -> if (sampling?.getNormalizedExperienceFlags() == SamplingFlag.APP_IN_SAMPLE.value) 1 else 0
            false -> null
        }

    val replayPostSamplingFlag: Int?
        get() = when (isWeightedForReplay) {
            true -> if (sampling?.getNormalizedReplayFlags() == SamplingFlag.APP_IN_SAMPLE.value) 1 else 0
            false -> null
        }

    /**
     * True only when the experience session flag is APP_IN_SAMPLE or APP_OUT_OFF_SAMPLE; any other
     * value, or no stored Sampling, gives false.
     */
    fun customerForcedAnalytics(): Boolean =
        sampling?.experienceSessionFlag == SamplingFlag.APP_IN_SAMPLE
                || sampling?.experienceSessionFlag == SamplingFlag.APP_OUT_OFF_SAMPLE

    fun customerForcedRecording(): Boolean =
        sampling?.replaySessionFlag == SamplingFlag.APP_IN_SAMPLE
                || sampling?.replaySessionFlag == SamplingFlag.APP_OUT_OFF_SAMPLE

    fun get() = sampling

    /**
     * Pending flags override whatever the incoming Sampling carried. Each applied flag also sets
     * its lead flag to SERVER_DECISION, matching what updateSessionFlag does on a stored Sampling.
     */
    fun put(sampling: Sampling) {
        experienceFlagPending?.let {
            sampling.apply {
                experienceSessionFlag = it
                experienceLeadFlag = SamplingFlag.SERVER_DECISION
                // An out-of-sample experience flag sets shouldNotifyNotCollect; any other flag
                // clears it.
                shouldNotifyNotCollect = it == SamplingFlag.APP_OUT_OFF_SAMPLE
            }
            experienceFlagPending = null
        }

        analysisFlagPending?.let {
            sampling.apply {
                analysisSessionFlag = it
                analysisLeadFlag = SamplingFlag.SERVER_DECISION
            }
            analysisFlagPending = null
        }

        replayFlagPending?.let {
            sampling.apply {
                replaySessionFlag = it
                replayLeadFlag = SamplingFlag.SERVER_DECISION
            }
            replayFlagPending = null
        }

        this.sampling = sampling
    }

    fun updateSessionFlag(type: SamplingType, flag: SamplingFlag) {
        if (sampling != null) {
            when (type) {
                SamplingType.EXPERIENCE -> {
                    sampling?.experienceSessionFlag = flag
                    sampling?.experienceLeadFlag = SamplingFlag.SERVER_DECISION
                    sampling?.shouldNotifyNotCollect = flag == SamplingFlag.APP_OUT_OFF_SAMPLE
                }

                SamplingType.ANALYSIS -> {
                    sampling?.analysisSessionFlag = flag
                    sampling?.analysisLeadFlag = SamplingFlag.SERVER_DECISION
                }

                SamplingType.REPLAY -> {
                    sampling?.replaySessionFlag = flag
                    sampling?.replayLeadFlag = SamplingFlag.SERVER_DECISION
                }

                // The screen flag has no lead flag. When no Sampling is stored, it is dropped
                // instead of parked.
                SamplingType.ANALYSIS_SCREEN -> sampling?.analysisScreenFlag = flag
            }
        } else {
            when (type) {
                SamplingType.EXPERIENCE -> experienceFlagPending = flag
                SamplingType.ANALYSIS -> analysisFlagPending = flag
                SamplingType.REPLAY -> replayFlagPending = flag
                else -> {
                    // NOOP
                }
            }
        }
    }

    /**
     * Pending flags are left untouched, so flags set after this wait for the next put.
     */
    fun invalidate() {
        sampling = null
    }
}
