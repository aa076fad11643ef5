/*
 * Saves the sampling status of a screen after logging the current flags. If the data source is
 * weighted for experience or replay and the matching customer force is off, every flag is saved as
 * APP_IN_SAMPLE. Otherwise the normalized flags from this Sampling are saved. After the save,
 * analysisScreenFlag is reset to null.
 */
package com.zalbetia.dxa.core.ext

import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.internal.models.Sampling
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.models.SamplingStatus
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource

internal suspend fun Sampling.save(screenId: Long, coreSdk: DXASdkCore, samplingDataSource: SamplingMemoryDataSource) {
    coreSdk.logger.log(
        "🖥 " +
                "FeatureScreen::endScreen samplingnormalizedExperienceFlags ${getNormalizedExperienceFlags()} " +
                "normalizedAnalysisFlags ${getNormalizedAnalysisFlags()} " +
                "analysisScreenFlag ${analysisScreenFlag?.value ?: -1} " +
                "normalizedReplayFlags ${getNormalizedReplayFlags()} "

    )
    // Example: weighted for experience but not for replay, with no forced analytics, saves
    // APP_IN_SAMPLE. Weighted for both with forced recording fails both halves, so it saves the
    // normalized flags, and so does weighted only for replay with forced recording.
    if ((samplingDataSource.isWeightedForExperience &&
                samplingDataSource.customerForcedAnalytics().not() &&
                (samplingDataSource.isWeightedForReplay.not() ||
                        (samplingDataSource.isWeightedForReplay && samplingDataSource.customerForcedRecording().not()))) ||
        (samplingDataSource.isWeightedForReplay && samplingDataSource.customerForcedRecording().not())
    ) {
        coreSdk.realmRepository.saveCollection(
            screenId = screenId,
            collectionType = SamplingStatus(
                experienceFlag = SamplingFlag.APP_IN_SAMPLE.value,
                analysisFlag = SamplingFlag.APP_IN_SAMPLE.value,
                recordingFlag = SamplingFlag.APP_IN_SAMPLE.value,
                analyticsScreenFlag = SamplingFlag.APP_IN_SAMPLE.value,
            )
        )
    } else {
        // An unset screen flag is stored here as null, while the log above prints -1 for the same
        // case.
        coreSdk.realmRepository.saveCollection(
            screenId = screenId,
            collectionType = SamplingStatus(
                experienceFlag = getNormalizedExperienceFlags(),
                analysisFlag = getNormalizedAnalysisFlags(),
                analyticsScreenFlag = analysisScreenFlag?.value,
                recordingFlag = getNormalizedReplayFlags()
            )
        )
    }

    // Clearing after the save means a screen flag applies to one saved screen only; the normalized
    // flags are left as they are.
    if (analysisScreenFlag != null) analysisScreenFlag = null
}
