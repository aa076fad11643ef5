/*
 * Sends the current session's retention request and retries failed calls with a doubling delay.
 * Each invoke reloads the delay and retry limit from the current config and resets the attempt
 * counter before the first call. Retries then recurse through setRetention until success, a code
 * the policy rejects, or the limit. The retentionCalled flag is separate and changes only through
 * updateSetRetentionIsCalled.
 */
package com.zalbetia.dxa.core.sampling

import com.zalbetia.dxa.common.internal.logic.Result
import com.zalbetia.dxa.common.internal.logic.SessionDataSource
import com.zalbetia.dxa.common.internal.models.Session
import com.zalbetia.dxa.core.config.ConfigService
import com.zalbetia.dxa.core.log.LogService
import com.zalbetia.dxa.core.networking.DXARemote
import com.zalbetia.dxa.core.utils.screenshot.RetryPolicy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

internal class SetRetention(
    private val configService: ConfigService,
    private val logService: LogService,
    private val sessionDataSource: SessionDataSource,
    private val dxaRemote: DXARemote,
    private val retryPolicy: RetryPolicy
) {

    private var retentionCalled: Boolean = false

    val isSetRetentionCalled: Boolean
        get() = retentionCalled

    fun updateSetRetentionIsCalled() {
        retentionCalled = true
    }

    private var retryDelayMillis: Long = 0

    private var maxRetryTimes: Int = 0

    private var runAttemptCount = 0

    suspend operator fun invoke() {
        configService.currentConfig.run {
            retryDelayMillis = TimeUnit.SECONDS.toMillis(retryingDelaySeconds.toLong())
            maxRetryTimes = maxRetryingTimes
            runAttemptCount = 0
        }
        setRetention(sessionDataSource.get())
    }

    private suspend fun setRetention(session: Session) {
        when (val apiResult = dxaRemote.setRetention(session)) {
            is Result.Expected -> {
                logService.logger.log("SetRetention success ${apiResult.result}")
            }

            is Result.Unexpected -> {
                logService.logger.log("SetRetention error ${apiResult.code} ${apiResult.message}")

                // Retries only for codes the policy accepts, and makes at most maxRetryTimes calls
                // after the first.
                if (retryPolicy.shouldRetry(apiResult.code) && runAttemptCount < maxRetryTimes) {
                    logService.logger.log("SetRetention error runAttemptCount $runAttemptCount of ${maxRetryTimes - 1}")

                    runAttemptCount++
                    delay(retryDelayMillis)
                    // The delay doubles after each wait, e.g. a 2-second config waits 2000, then
                    // 4000, then 8000 ms.
                    retryDelayMillis = (retryDelayMillis * 2.0).toLong()
                    setRetention(session)
                }
            }
        }
    }
}
