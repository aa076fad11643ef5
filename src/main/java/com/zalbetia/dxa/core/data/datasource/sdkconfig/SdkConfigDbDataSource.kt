/*
 * Converts the SDK config between the in-app SdkConfig model and its Realm-stored form through
 * DbRepository. Reading fetches the cached config, casts it to SdkConfigRealm and copies each
 * field back, turning Realm lists into plain lists and stored integer codes into quality levels. A
 * missing cache gives null. Saving builds a fresh SdkConfigRealm, fills defaults for nullable
 * fields and copies lists into new RealmLists, then returns the caller's object.
 */
package com.zalbetia.dxa.core.data.datasource.sdkconfig

import android.graphics.Color
import com.zalbetia.dxa.common.internal.models.ImageQualityLevel
import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.core.data.models.realm.SdkConfigRealm
import com.zalbetia.dxa.core.data.repository.DbRepository
import io.realm.RealmList

/**
 * The class keeps no copy of the config between calls, so every read goes to the repository.
 */
internal class SdkConfigDbDataSource(
    private val realmRepository: DbRepository
) {
    suspend fun getSdkConfig(): SdkConfig? {
        // The nullable cast turns an absent cache into null, but a cached object of another type
        // throws ClassCastException here.
        val config = realmRepository.getCacheConfig() as SdkConfigRealm?

        return config?.run {
            // Field names differ in style between the two models (da_allowLogs against
            // daAllowLogs), so this mapping must stay in step with saveSdkConfig. Stored quality
            // codes pass through toImageQualityLevel and toVideoQualityLevel, so an unrecognised
            // code reads back as Average.
            SdkConfig(
                ipHandling = ipHandling,
                daExperienceDataSampleMethod = daExperienceDataSampleMethod,
                daSessCookieFlags = daSessCookieFlags,
                daLeadCookieFlags = daLeadCookieFlags,
                analysisSessFlags = analysisSessFlags,
                analysisLeadFlags = analysisLeadFlags,
                replaySessFlags = replaySessFlags,
                replayLeadFlags = replayLeadFlags,
                daAnalysisDataSampleMethod = daAnalysisDataSampleMethod,
                daReplayDataSampleMethod = daReplayDataSampleMethod,
                daAllowLogs = da_allowLogs,
                daSessionTimeout = da_sessionTimeout,
                daShowLocalLogs = da_showLocalLogs,
                vcBlockedAndroidAppVersions = vc_blockedAndroidAppVersions.toList(),
                vcBlockedAndroidSDKVersions = vc_blockedAndroidSDKVersions.toList(),
                vcBlockedFlutterAppVersions = vc_blockedFlutterAppVersions.toList(),
                vcBlockedFlutterSDKVersions = vc_blockedFlutterSDKVersions.toList(),
                mscEnableAnalytics = msc_enableAnalytics,
                mscKeepVideoData = msc_keepVideoData,
                mscMaxCPUUsage = msc_maxCPUUsage,
                mscMaxMemoryUsage = msc_maxMemoryUsage,
                mscOverrideUserConfigs = msc_overrideUserConfigs,
                mscUseRealmKey = msc_useRealmKey,
                dstDisableScreenTracking = dst_disableScreenTracking.toList(),
                dstScreenMasking = dst_screenMasking.toList(),
                vsImageQuality = vs_imageQuality.toImageQualityLevel(),
                vsVideoQuality = vs_videoQuality.toVideoQualityLevel(),
                vsScreenMaxDuration = vs_screenMaxDuration,
                vsScreenshotMaxCount = vs_screenshotMaxCount,
                mMaskingColor = m_maskingColor,
                mMaskPadding = m_maskPadding
            )
        }
    }

    /**
     * Null ipHandling is stored as 0, a null image quality as Average's level, and a null masking
     * color as the same grey used by normalizeColor. Each list is copied into a new RealmList
     * rather than stored as the model's list.
     */
    suspend fun saveSdkConfig(sdkConfig: SdkConfig): SdkConfig {
        realmRepository.saveConfig(
            SdkConfigRealm(
                ipHandling = sdkConfig.ipHandling ?: 0,
                daExperienceDataSampleMethod = sdkConfig.daExperienceDataSampleMethod,
                daSessCookieFlags = sdkConfig.daSessCookieFlags,
                daLeadCookieFlags = sdkConfig.daLeadCookieFlags,
                daAnalysisDataSampleMethod = sdkConfig.daAnalysisDataSampleMethod,
                analysisSessFlags = sdkConfig.analysisSessFlags,
                analysisLeadFlags = sdkConfig.analysisLeadFlags,
                daReplayDataSampleMethod = sdkConfig.daReplayDataSampleMethod,
                replaySessFlags = sdkConfig.replaySessFlags,
                replayLeadFlags = sdkConfig.replayLeadFlags,
                da_allowLogs = sdkConfig.daAllowLogs,
                da_sessionTimeout = sdkConfig.daSessionTimeout,
                da_showLocalLogs = sdkConfig.daShowLocalLogs,
                vc_blockedAndroidAppVersions = RealmList<String>().apply { addAll(sdkConfig.vcBlockedAndroidAppVersions) },
                vc_blockedAndroidSDKVersions = RealmList<String>().apply { addAll(sdkConfig.vcBlockedAndroidSDKVersions) },
                vc_blockedFlutterAppVersions = RealmList<String>().apply { addAll(sdkConfig.vcBlockedFlutterAppVersions) },
                vc_blockedFlutterSDKVersions = RealmList<String>().apply { addAll(sdkConfig.vcBlockedFlutterSDKVersions) },
                msc_enableAnalytics = sdkConfig.mscEnableAnalytics,
                msc_keepVideoData = sdkConfig.mscKeepVideoData,
                msc_maxCPUUsage = sdkConfig.mscMaxCPUUsage,
                msc_maxMemoryUsage = sdkConfig.mscMaxMemoryUsage,
                msc_overrideUserConfigs = sdkConfig.mscOverrideUserConfigs,
                msc_useRealmKey = sdkConfig.mscUseRealmKey,
                vs_imageQuality = (sdkConfig.vsImageQuality ?: ImageQualityLevel.Average).level,
                vs_videoQuality = sdkConfig.vsVideoQuality.level,
                vs_screenMaxDuration = sdkConfig.vsScreenMaxDuration,
                vs_screenshotMaxCount = sdkConfig.vsScreenshotMaxCount,
                m_maskPadding = sdkConfig.mMaskPadding,
                m_maskingColor = sdkConfig.mMaskingColor ?: Color.parseColor("#808080"),
                dst_disableScreenTracking = RealmList<String>().apply { addAll(sdkConfig.dstDisableScreenTracking) },
                dst_screenMasking = RealmList<String>().apply { addAll(sdkConfig.dstScreenMasking) }
            )
        )

        // The input is returned as given, not re-read from storage, so defaults filled in above do
        // not appear in the returned object.
        return sdkConfig
    }
}
