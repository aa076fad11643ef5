/*
 * Refreshes e-file status in the background for the home-screen widgets. doWork reads a token from
 * AppPreferences and fetches the status on the IO dispatcher. It hands the response body both to
 * the widget path (constructDataForUpdatingWidget, then updateWidget) and to
 * EFileStatusRepository, which handles the current status, notifications and storage. A missing
 * token or a 401 response pushes an empty list to every widget. Errors are logged and reported,
 * and the worker returns success in every case, so WorkManager never retries it.
 */
package com.fentafen.athome

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.ErrorReporter
import app.analytics.RefundWidgetUpdater
import app.network.ApiClient
import app.network.ApiService2
import app.network.ServerConfig
import app.repository.EFileStatusRepository
import app.repository.StateFlags
import app.model.EFileStatusInfo
import com.fentafen.athome.api.model.response.efilestatus.EFileStatus
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import app.refund.RefundLine
import app.refund.RefundPodData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    companion object

    /**
     * Builds the widget lines with federal first, then state. Each repository call takes the
     * running position and returns the next one, so state lines continue after the federal ones. A
     * null or empty list skips its step and leaves position unchanged; with both absent, position
     * stays 0 and lines stays empty.
     */
    private fun constructDataForUpdatingWidget(status: EFileStatus) {
        AnalyticsHelper.log("UpdateWorker", "constructDataForUpdatingWidget()")
        val lines = mutableListOf<RefundLine>()
        val infoItems = mutableListOf<EFileStatusInfo>()
        var position = 0

        if (status.federalStatuses != null && status.federalStatuses.isNotEmpty()) {
            position = EFileStatusRepository.addFederalRefundLines(
                position,
                status.federalStatuses,
                lines
            )
        }

        if (status.stateStatuses != null && status.stateStatuses.isNotEmpty()) {
            position = EFileStatusRepository.addStateRefundLines(
                position,
                status.stateStatuses,
                lines,
                infoItems
            )
        }
        val data = RefundPodData(position, lines)
        updateWidget(data)
    }

    /**
     * With no lines, the method returns without touching the widgets, so they keep their previous
     * content; clearing only happens in doWork.
     */
    private fun updateWidget(data: RefundPodData) {
        val lines = data.lines
        if (lines.isEmpty()) {
            return
        }
        RefundWidgetUpdater.updateAllWidgets(applicationContext, lines)
    }

    override suspend fun doWork(): Result {
        val taxClient = ApiClient.getTaxClient().create(ApiService2::class.java)
        try {
            withContext(Dispatchers.IO) {
                // An empty stored token is treated as no token, which falls through to clearing
                // the widgets.
                if (AppPreferences.getString("peek-token-widget", "").length > 0) {
                    val url =
                        "${ServerConfig.getBaseUrl()}/fentafen/api/v1/EfileStatuses/${AppPreferences.getString(
                            "peek-token-widget",
                            ""
                        )}"
                    // The token is the last path segment of the request URL; e.g. token abc gives
                    // the base URL followed by /fentafen/api/v1/EfileStatuses/abc.
                    val response = taxClient.fetchEfileStatus(url)
                    AnalyticsHelper.log("UpdateWorker", "API RESPONSE: ${response.code()}")
                    val status = response.body()
                    // The widgets are updated before the repository steps. handleStatusUpdate runs
                    // only when signed in, while the transition notice and the stored-status
                    // update always run, in that order.
                    if (status != null) {
                        constructDataForUpdatingWidget(status)
                        EFileStatusRepository.setCurrentStatus(status)
                        if (StateFlags.isSignedIn) {
                            EFileStatusRepository.handleStatusUpdate(status)
                        }
                        EFileStatusRepository.notifyStatusTransition()
                        EFileStatusRepository.updateStoredStatus(status)
                    }

                    // The 401 check is separate from the body check, so a 401 clears the widgets
                    // even if a body was also parsed.
                    if (response.code() == 401) {
                        RefundWidgetUpdater.updateAllWidgets(applicationContext, emptyList())
                    }
                } else {
                    // No widget token stored: clear the widgets
                    RefundWidgetUpdater.updateAllWidgets(applicationContext, emptyList())
                }
            }
        } catch (ex: Exception) {
            // Any exception from the network call, parsing or repository steps lands here; it is
            // logged and reported, and success is still returned.
            AnalyticsHelper.error("UpdateWorker", "API ERROR: $ex")
            ErrorReporter.report(ex)
        }
        return Result.success()
    }


}
