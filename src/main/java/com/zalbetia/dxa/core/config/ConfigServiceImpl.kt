/*
 * Keeps the SDK config in step across a repository, the sampling store, local logging and a
 * replaying flow. initialize saves account, property and consent, applies the current config, then
 * starts a background refresh that applies it again. Applying builds a Sampling value, validates
 * it, turns logs on or off and emits the config. The setters save one user field and emit the
 * current config without re-applying sampling or logging.
 */
package com.zalbetia.dxa.core.config

import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.Sampling
import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.common.internal.models.toSamplingFlag
import com.zalbetia.dxa.common.internal.models.toSamplingMethod
import com.zalbetia.dxa.core.DXASdkCore
import com.zalbetia.dxa.core.data.datasource.sdkconfig.normalizeColor
import com.zalbetia.dxa.core.data.repository.SdkConfigRepository
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.sampling.SamplingMemoryDataSource
import com.zalbetia.dxa.core.sampling.ValidateSampling
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class ConfigServiceImpl(
    private val coreSdk: DXASdkCore,
    private val sdkSession: CoroutineScope,
    private val samplingDataSource: SamplingMemoryDataSource,
    private val logService: LogService,
    private val sdkConfigRepository: SdkConfigRepository,
    private val validateSampling: ValidateSampling
) : ConfigService {

    /**
     * A replay of one lets a collector that subscribes late still receive the most recently
     * emitted config.
     */
    private val mutableConfigFlow = MutableSharedFlow<SdkConfig>(1)

    override val configFlow: Flow<SdkConfig>
        get() = mutableConfigFlow

    /**
     * Reads through to the repository on every access, so it can change before configFlow emits.
     */
    override val currentConfig: SdkConfig
        get() = sdkConfigRepository.currentSdkConfig

    /**
     * Works from the repository's current config rather than a parameter, so callers must save or
     * refresh first.
     */
    private fun applySdkConfig() {
        val sdkConfig = sdkConfigRepository.currentSdkConfig

        val sampling = Sampling(
            experienceMethod = sdkConfig.daExperienceDataSampleMethod.toSamplingMethod(),
            experienceSessionFlag = sdkConfig.daSessCookieFlags.toSamplingFlag(),
            experienceLeadFlag = sdkConfig.daLeadCookieFlags.toSamplingFlag(),
            analysisMethod = sdkConfig.daAnalysisDataSampleMethod.toSamplingMethod(),
            analysisSessionFlag = sdkConfig.analysisSessFlags.toSamplingFlag(),
            analysisLeadFlag = sdkConfig.analysisLeadFlags.toSamplingFlag(),
            replayMethod = sdkConfig.daReplayDataSampleMethod.toSamplingMethod(),
            replaySessionFlag = sdkConfig.replaySessFlags.toSamplingFlag(),
            replayLeadFlag = sdkConfig.replayLeadFlags.toSamplingFlag()
        )

        // The new sampling is stored first so that validateSampling runs after it is in the data
        // source.
        samplingDataSource.put(sampling)
        validateSampling()

        // Logs stay on only when the config flag and the running core both allow it, so a flag of
        // true with a stopped core still disables them.
        if (sdkConfig.daShowLocalLogs && coreSdk.running) {
            logService.enable()
        } else {
            logService.disable()
        }

        logService.logger.log("⚙️ Applying SdkConfig: $sdkConfig")

        // tryEmit does not suspend, which lets this non-suspending method publish.
        mutableConfigFlow.tryEmit(sdkConfig)
    }

    override suspend fun initialize(accountId: Long, propertyId: Long, customerConsentType: CustomerConsentType): SdkConfig {
        logService.logger.log("⚙️ initializing SdkConfig service for: $accountId $propertyId")

        val config = sdkConfigRepository.userSdkConfig
            .copy(
                account = accountId,
                property = propertyId,
                userConsents = customerConsentType
            )
        // Only account, property and consents change; other saved user settings, such as image
        // quality and masking color, carry over.
        sdkConfigRepository.saveUserSdkConfig(config)
        logService.logger.log("⚙️initial SdkConfig: ${sdkConfigRepository.currentSdkConfig}")

        applySdkConfig()
        refreshConfig() // Always refresh to obtain the latest

        // Returned without waiting for the launched refresh, so it may reflect the config from
        // before the refresh completes.
        return sdkConfigRepository.currentSdkConfig
    }

    override fun refreshConfig(): Job {
        logService.logger.log("⚙️Refreshing sdk config...")
        // Read before launching, so the refresh uses the account and property saved at call time.
        val userSdkConfig = sdkConfigRepository.userSdkConfig
        return sdkSession.launch(coreSdk.dispatchers.io) {
            val sdkConfig = sdkConfigRepository.refreshSdkConfig(
                accountId = userSdkConfig.account,
                propertyId = userSdkConfig.property
            )
            applySdkConfig()
        }
    }

    /**
     * Runs on the UI dispatcher and does not call applySdkConfig, so sampling and log state stay
     * as they were.
     */
    override fun setImageQuality(imageQualityLevel: ImageQualityLevel) {
        sdkSession.launch(coreSdk.dispatchers.ui) {
            logService.logger.log("⚙️Setting image quality")
            val sdkConfig = sdkConfigRepository.userSdkConfig.copy(vsImageQuality = imageQualityLevel)
            sdkConfigRepository.saveUserSdkConfig(sdkConfig)
            mutableConfigFlow.tryEmit(sdkConfigRepository.currentSdkConfig)
        }
    }

    override fun setMaskingColor(hexadecimalColor: String) {
        sdkSession.launch(coreSdk.dispatchers.ui) {
            logService.logger.log("⚙️Setting masking color")
            // The color is normalized before saving, so stored and emitted configs carry the
            // normalized form.
            val sdkConfig = sdkConfigRepository.userSdkConfig.copy(mMaskingColor = hexadecimalColor.normalizeColor())
            sdkConfigRepository.saveUserSdkConfig(sdkConfig)
            mutableConfigFlow.tryEmit(sdkConfigRepository.currentSdkConfig)
        }
    }

    override fun setUserConsents(consentType: CustomerConsentType) {
        sdkSession.launch(coreSdk.dispatchers.ui) {
            logService.logger.log("⚙️Setting consents")
            val sdkConfig = sdkConfigRepository.userSdkConfig.copy(userConsents = consentType)
            sdkConfigRepository.saveUserSdkConfig(sdkConfig)
            mutableConfigFlow.tryEmit(sdkConfigRepository.currentSdkConfig)
        }
    }
}
