package com.zalbetia.dxa.common.internal.models

import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import com.zalbetia.dxa.common.enums.SamplingFlag
import com.zalbetia.dxa.common.enums.SamplingMethod

/**
 * The millisecond TTL default is computed in Int and then widened to Long: 15 * 24 * 3600 * 1000 =
 * 1,296,000,000 fits in Int, but 25 days (2,160,000,000) would overflow before widening.
 */
data class SdkConfig(
    val account: Long = -1,
    val property: Long = -1,
    val logLevel: Int = 0,
    val userConsents: CustomerConsentType = CustomerConsentType.NONE,
    val autoMaskedViews: List<DXAConfigurationMask> = listOf(DXAConfigurationMask.WEB_VIEW, DXAConfigurationMask.EDIT_TEXT),
    val mobileDataEnable: Boolean = true,  // collecting data over mobile internet is allowed
    val crashReporterEnabled: Boolean = true, // crash reporter is enabled
    val imagesLocalPath: String = "", // path of the Directory where images are saved
    val performanceFrequencyInMillis: Int = 5, // time between every performance report capture
    val maxRetryingTimes: Int = 5,
    val retryingDelaySeconds: Int = 5, // the delay time between every retrying request
    val ipHandling: Int? = 0,
    val daSessCookieFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val daLeadCookieFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val analysisSessFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val analysisLeadFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val replaySessFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val replayLeadFlags: Long = SamplingFlag.SERVER_DECISION.value.toLong(),
    val daExperienceDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),
    val daAnalysisDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),
    val daReplayDataSampleMethod: Long = SamplingMethod.RANDOM.value.toLong(),
    val dstDisableScreenTracking: List<String> = listOf(), // screens where Screen tracking is disabled
    val dstScreenMasking: List<String> = listOf(), // screens where Screen masking is enabled
    val vsImageQuality: ImageQualityLevel? = null,
    val vsVideoQuality: VideoQualityLevel = VideoQualityLevel.Average,
    val vsScreenMaxDuration: Int = 5, // the duration of the video recording session
    val vsScreenshotMaxCount: Int = 500, // the maximum amount of saved screenshots
    val daSessionTimeout: Int = 30, // session timeout
    val mMaskingColor: Int? = null,
    val mMaskPadding: Int = 0,
    val daShowLocalLogs: Boolean = false,
    val daAllowLogs: Boolean = false,
    val vcBlockedAndroidSDKVersions: List<String> = listOf(),
    val vcBlockedAndroidAppVersions: List<String> = listOf(),
    val mscKeepVideoData: Boolean = false,
    val mscMaxMemoryUsage: Int = 50,
    val mscMaxCPUUsage: Int = 70,
    val mscUseRealmKey: String = "",
    val mscEnableAnalytics: Boolean = false,
    val mscOverrideUserConfigs: Boolean = false,
    val vcBlockedFlutterSDKVersions: List<String> = listOf(),
    val vcBlockedFlutterAppVersions: List<String> = listOf(),
    val maxFilesTimeToLiveMillis: Long = (15 * 24 * 3600 * 1000), // 15 days in milliseconds
    val recordingsPath: String = "recordings",
) {
    // The shared default instance is created once, on first access.
    companion object {
        /**
         * Every read returns the same instance. Callers should derive changes with copy() rather
         * than expect a fresh object.
         */
        val default: SdkConfig
            get() = defaultLazy.value

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
         * SdkConfig.
         */
        private val defaultLazy = lazy { SdkConfig() }
    }
}
