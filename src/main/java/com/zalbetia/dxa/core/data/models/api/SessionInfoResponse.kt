package com.zalbetia.dxa.core.data.models.api

import com.squareup.moshi.Json

/**
 * Answer of app.session: the SDK configuration and sampling flags set for the property. Keys the
 * server leaves out keep the defaults of SdkConfig.
 */
data class SessionInfoResponse(
    @param:Json(name = "daAnalysisDataSampleMethod") val daAnalysisDataSampleMethod: Long = 0,
    @param:Json(name = "daExperienceDataSampleMethod") val daExperienceDataSampleMethod: Long = 0,
    @param:Json(name = "daReplayDataSampleMethod") val daReplayDataSampleMethod: Long = 0,
    @param:Json(name = "analysisLeadFlags") val analysisLeadFlags: Long = 0,
    @param:Json(name = "analysisSessFlags") val analysisSessFlags: Long = 0,
    @param:Json(name = "daLeadCookieFlags") val daLeadCookieFlags: Long = 0,
    @param:Json(name = "daSessCookieFlags") val daSessCookieFlags: Long = 0,
    @param:Json(name = "replayLeadFlags") val replayLeadFlags: Long = 0,
    @param:Json(name = "replaySessFlags") val replaySessFlags: Long = 0,
    @param:Json(name = "da_allowLogs") val daAllowLogs: Boolean = false,
    @param:Json(name = "da_showLocalLogs") val daShowLocalLogs: Boolean = false,
    @param:Json(name = "da_sessionTimeout") val daSessionTimeout: Int = 30,
    @param:Json(name = "da_ipHandling") val daIpHandling: Int? = 0,
    @param:Json(name = "m_maskingColor") val mMaskingColor: String = "#808080",
    @param:Json(name = "msc_useRealmKey") val mscUseRealmKey: String = "",
    @param:Json(name = "msc_overrideUserConfigs") val mscOverrideUserConfigs: Boolean = false,
    @param:Json(name = "msc_maxMemoryUsage") val mscMaxMemoryUsage: Int = 50,
    @param:Json(name = "msc_maxCPUUsage") val mscMaxCPUUsage: Int = 70,
    @param:Json(name = "msc_keepVideoData") val mscKeepVideoData: Boolean = false,
    @param:Json(name = "msc_enableAnalytics") val mscEnableAnalytics: Boolean = false,
    @param:Json(name = "m_maskPadding") val mMaskPadding: Int = 0,
    @param:Json(name = "dst_screenMasking") val dstScreenMasking: List<String> = listOf(),
    @param:Json(name = "dst_disableScreenTracking") val dstDisableScreenTracking: List<String> = listOf(),
    @param:Json(name = "vc_blockedAndroidAppVersions") val vcBlockedAndroidAppVersions: List<String> = listOf(),
    @param:Json(name = "vc_blockedAndroidSDKVersions") val vcBlockedAndroidSDKVersions: List<String> = listOf(),
    @param:Json(name = "vc_blockedFlutterAppVersions") val vcBlockedFlutterAppVersions: List<String> = listOf(),
    @param:Json(name = "vc_blockedFlutterSDKVersions") val vcBlockedFlutterSDKVersions: List<String> = listOf(),
    @param:Json(name = "vs_videoQuality") val vsVideoQuality: Int = 2,
    @param:Json(name = "vs_screenshotMaxCount") val vsScreenshotMaxCount: Int = 500,
    @param:Json(name = "vs_screenMaxDuration") val vsScreenMaxDuration: Int = 5,
    @param:Json(name = "vs_imageQuality") val vsImageQuality: Int = 2
)
