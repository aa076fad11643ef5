/*
 * Decides whether data may be collected by combining the current config's consent flags with
 * in-memory sampling state, reading both afresh on every call.
 */
package com.zalbetia.dxa.core.customerconsent

import com.zalbetia.dxa.common.extensions.acceptAnalytics
import com.zalbetia.dxa.common.extensions.acceptAnalyticsAndRecording
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.sampling.SamplingResultMemoryDataSource

internal class ValidateCustomerConsents(
    private val configService: ConfigService,
    private val samplingDataSource: SamplingMemoryDataSource,
    private val samplingResultDataSource: SamplingResultMemoryDataSource
) {

    fun acceptAnalyticsAndRecording(): Boolean =
        configService.currentConfig.userConsents.acceptAnalyticsAndRecording()

    /**
     * Needs analytics consent plus either a collectable sampling result or a sampling entry
     * flagged to notify non-collection; a missing sampling entry counts as false.
     */
    fun canCollectExperienceData(): Boolean =
        configService.currentConfig.userConsents.acceptAnalytics()
                && (
                samplingResultDataSource.get().isExperienceDataCollectable
                        || samplingDataSource.get()?.shouldNotifyNotCollect == true
                )

    /**
     * Reads only the sampling result and ignores consents.
     */
    fun canCollectReplayData(): Boolean = samplingResultDataSource.get().isReplayDataCollectable

    fun isExperienceCollectable(): Boolean = samplingResultDataSource.get().isExperienceDataCollectable
}
