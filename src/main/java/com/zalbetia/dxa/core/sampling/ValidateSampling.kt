/*
 * Derives collection decisions from the stored Sampling and publishes them in two places: a
 * SamplingResult in SamplingResultMemoryDataSource and an opted-out pair on a state flow. invoke
 * does nothing when no Sampling is stored, so it has effect only after
 * SamplingMemoryDataSource.put. Whether a flag value is valid depends on the sampling method,
 * through isValidSamplingFlag.
 */
package com.zalbetia.dxa.core.sampling

import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod
import com.zalbetia.dxa.common.internal.models.SamplingFlutter
import com.zalbetia.dxa.common.internal.models.SamplingResult
import com.zalbetia.dxa.core.DXASdkCore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn

internal class ValidateSampling(
    private val coreSdk: DXASdkCore,
    private val samplingDataSource: SamplingMemoryDataSource,
    private val samplingResultDataSource: SamplingResultMemoryDataSource,
) {

    private val samplingFlutterFlow = MutableStateFlow(
        SamplingFlutter()
    )

    private val samplingFlutterCollector by lazy {
        samplingFlutterFlow.launchIn(CoroutineScope(coreSdk.dispatchers.background))
    }

    val samplingFlutter: StateFlow<SamplingFlutter>
        get() {
            // The first read of this property launches a single collector of the flow on the
            // background dispatcher.
            samplingFlutterCollector
            return samplingFlutterFlow
        }

    operator fun invoke() = samplingDataSource.get()?.let { sampling ->
        coreSdk.logger.log("ValidateSampling.invoke method called for sampling $sampling")

        val experienceShouldCollect = isValidSamplingFlag(sampling.experienceMethod, sampling.experienceFlags)

        // Recording needs valid experience flags as well as valid replay flags, so it is never
        // collected when experience is not.
        val recordingShouldCollect = isValidSamplingFlag(sampling.experienceMethod, sampling.experienceFlags)
                && isValidSamplingFlag(sampling.replayMethod, sampling.replayFlags)

        // The flow carries the inverse of the collect decisions.
        val analyticsOptedOut = !experienceShouldCollect
        val recordingOptedOut = !recordingShouldCollect

        samplingResultDataSource.put(
            SamplingResult(
                experienceShouldCollect,
                isValidSamplingFlag(sampling.experienceMethod, sampling.experienceFlags),
                recordingShouldCollect
            )
        )

        // StateFlow notifies collectors only when the new pair is not equal to the current one.
        samplingFlutterFlow.value = SamplingFlutter(analyticsOptedOut, recordingOptedOut)
    } ?: Unit

    companion object {
        /**
         * Purposeful and weighted methods accept SERVER_OUT_OFF_SAMPLE as valid, while random does
         * not. An UNEXPECTED method rejects every flag, which makes both decisions false.
         */
        private fun isValidSamplingFlag(method: SamplingMethod, flagValue: Int): Boolean =
            when (method) {
                SamplingMethod.PURPOSEFUL,
                SamplingMethod.WEIGHTED ->
                    flagValue == SamplingFlag.SERVER_DECISION.value ||
                            flagValue == SamplingFlag.APP_IN_SAMPLE.value ||
                            flagValue == SamplingFlag.SERVER_IN_SAMPLE.value ||
                            flagValue == SamplingFlag.SERVER_OUT_OFF_SAMPLE.value

                SamplingMethod.RANDOM ->
                    flagValue == SamplingFlag.SERVER_DECISION.value ||
                            flagValue == SamplingFlag.APP_IN_SAMPLE.value ||
                            flagValue == SamplingFlag.SERVER_IN_SAMPLE.value

                SamplingMethod.UNEXPECTED -> false
            }
    }
}
