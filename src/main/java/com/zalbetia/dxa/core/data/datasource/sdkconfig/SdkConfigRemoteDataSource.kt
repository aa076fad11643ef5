/*
 * Fetches the SDK configuration for one account and property from the server and turns the
 * response into an SdkConfig. getSdkConfig hands the network work to callAppSession, which calls
 * getSessionInformation on DXARemote in a bounded retry loop and yields either a
 * SessionInfoResponse or null. A non-null response is copied field by field into SdkConfig, with a
 * few values converted or normalised on the way, while a null result is logged and passed on as
 * null. No state is kept between calls beyond the injected remote and logger.
 */
package com.zalbetia.dxa.core.data.datasource.sdkconfig

import com.zalbetia.dxa.common.internal.logic.Result
import com.zalbetia.dxa.common.internal.models.Customer
import com.zalbetia.dxa.common.internal.models.SdkConfig
import com.zalbetia.dxa.core.data.models.api.SessionInfoResponse
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.networking.DXARemote
import com.zalbetia.dxa.core.utils.screenshot.RetryPolicy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

internal class SdkConfigRemoteDataSource(
        private val dxaRemote: DXARemote,
        private val logService: LogService
) {
    /**
     * Returns null whenever callAppSession returns null, which happens after a non-retryable error
     * or after every attempt has failed.
     */
    suspend fun getSdkConfig(accountID: Long, propertyID: Long): SdkConfig? {
        logService.logger.log("⚙️ Pulling config from server.")
        return callAppSession(accountID, propertyID)
                ?.let {
                    // Most fields are copied unchanged, but session timeout and screenshot max
                    // count go through normalise with their ranges, and mask colour, max screen
                    // duration and the video and image quality values go through conversion
                    // helpers, so the stored values can differ from the raw response.
                    SdkConfig(
                            daAnalysisDataSampleMethod =  it.daAnalysisDataSampleMethod,
                            daExperienceDataSampleMethod = it.daExperienceDataSampleMethod,
                            daReplayDataSampleMethod = it.daReplayDataSampleMethod,
                            analysisLeadFlags = it.analysisLeadFlags,
                            analysisSessFlags = it.analysisSessFlags,
                            daLeadCookieFlags = it.daLeadCookieFlags,
                            daSessCookieFlags = it.daSessCookieFlags,
                            replayLeadFlags = it.replayLeadFlags,
                            replaySessFlags = it.replaySessFlags,
                            daAllowLogs = it.daAllowLogs,
                            daShowLocalLogs = it.daShowLocalLogs,
                            daSessionTimeout = it.daSessionTimeout.normalise(sessionTimeOutRange),
                            ipHandling = it.daIpHandling,
                            mMaskingColor = it.mMaskingColor.normalizeColor(),
                            mscUseRealmKey = it.mscUseRealmKey,
                            mscOverrideUserConfigs = it.mscOverrideUserConfigs,
                            mscMaxMemoryUsage = it.mscMaxMemoryUsage,
                            mscMaxCPUUsage = it.mscMaxCPUUsage,
                            mscKeepVideoData = it.mscKeepVideoData,
                            mscEnableAnalytics = it.mscEnableAnalytics,
                            mMaskPadding = it.mMaskPadding,
                            dstScreenMasking = it.dstScreenMasking,
                            dstDisableScreenTracking = it.dstDisableScreenTracking,
                            vcBlockedAndroidAppVersions = it.vcBlockedAndroidAppVersions,
                            vcBlockedAndroidSDKVersions = it.vcBlockedAndroidSDKVersions,
                            vcBlockedFlutterAppVersions = it.vcBlockedFlutterAppVersions,
                            vcBlockedFlutterSDKVersions = it.vcBlockedFlutterSDKVersions,
                            vsVideoQuality = it.vsVideoQuality.toVideoQualityLevel(),
                            vsScreenshotMaxCount = it.vsScreenshotMaxCount.normalise(screenshotMaxCountRange),
                            vsScreenMaxDuration = it.vsScreenMaxDuration.normalizeMaxScreenDuration(),
                            vsImageQuality = it.vsImageQuality.toImageQualityLevel()
                    )
                }
                ?: run {
                    logService.logger.log("⚙️ Config, Error getting updated config from server..")
                    null
                }
    }


    /**
     * Returns the first successful response, or null if none arrives.
     */
    private suspend fun callAppSession(accountID: Long, propertyID: Long): SessionInfoResponse? {
        we@ // label the retry loop
        // Attempt count and delay come from a default-constructed SdkConfig, not from any config
        // already fetched. With a limit of 3 and a retryable error every time, the call is made
        // three times with a delay after each, then the loop ends.
        for (i in 1..SdkConfig().maxRetryingTimes) {
            when (val res = dxaRemote.getSessionInformation(Customer(accountID, propertyID))) {
                is Result.Expected -> {
                    logService.logger.log("⚙️ Pulled new SdkConfig:  ${res.result}")
                    return res.result
                }
                is Result.Unexpected -> {
                    logService.logger.log("⚙️ ERROR! on get config: ${res.code} ${res.message}")

                    // RetryPolicy decides by the error code alone; a code it rejects ends the loop
                    // at once, so no further calls are made.
                    if (!RetryPolicy.shouldRetry(res.code)) {
                        logService.logger.log("⚙️ No retry, did attempts:$i")
                        break@we
                    } else {
                        logService.logger.log("⚙️ Retrying app.session(SdkConfig) call, attempt:$i")
                        // delay suspends the coroutine instead of blocking a thread and takes
                        // milliseconds, hence the conversion from seconds; if the coroutine is
                        // cancelled here, delay throws CancellationException and the loop stops.
                        delay(TimeUnit.SECONDS.toMillis(SdkConfig().retryingDelaySeconds.toLong()))
                    }
                }
            }
        }
        // Reached only when no attempt gave an Expected result, either through the labelled break
        // or by using up all attempts.
        return null
    }

}
