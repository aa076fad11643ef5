/*
 * Turns e-file status responses into refund-pod rows, saves a snapshot of each response, and
 * raises notifications when the federal or state return status changes. refresh picks the source
 * of data. A logged-in user triggers an authenticated fetch. Otherwise a peek-token request is
 * made, or a dov user's cached pod data is published again. Each fetched response goes to an
 * observer. The observer stores it in currentStatus, builds, caches and publishes RefundPodData
 * through statusSubject, and then compares it with the stored preference code and snapshot to
 * decide on notifications. Subscribers receive only the values published after they subscribe,
 * because a PublishSubject keeps no last value.
 */
package app.repository

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.subjects.PublishSubject

import io.reactivex.schedulers.Schedulers

import io.reactivex.observers.DisposableObserver

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import app.analytics.AnalyticsTracker
import app.analytics.NotificationHelper
import app.model.ConsentManager
import app.model.EFileStatus2
import app.model.EFileStatusInfo
import app.model.FedInterviewProgress
import app.network.ApiService2
import app.network.HeaderApiClient
import app.network.ServerConfig
import app.network.ApiClient
import app.refund.RefundLine
import app.refund.RefundPodData
import com.google.gson.Gson
import com.fentafen.AtHome.R
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.response.efilestatus.EFileStatus
import com.fentafen.athome.api.model.response.efilestatus.FederalStatus
import com.fentafen.athome.api.model.response.efilestatus.StateStatus
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.DrawerMenuModel

object EFileStatusRepository {

    /**
     * Hot stream of refund-pod data. As a PublishSubject it replays nothing, so a subscriber added
     * after a publish misses that value.
     */
    private val statusSubject: PublishSubject<RefundPodData> = PublishSubject.create()
    /**
     * Latest response, read by the federal and state helpers. A null value makes them return
     * NO_STATUS, false, or skip their work.
     */
    private var currentStatus: EFileStatus? = null
    /**
     * One Bundle shared by trackEfiled and trackPaperFiled. Each call overwrites the same two keys
     * before it logs the event.
     */
    private val analyticsBundle = Bundle()

    /**
     * Hands out the subject itself, so callers subscribe to the same stream that
     * publishRefundPodData feeds.
     */
    fun getRefundPodSubject(): PublishSubject<RefundPodData> = statusSubject

    /**
     * Only starts the work. Fetch results arrive later on the main thread through an observer,
     * while the cached dov path publishes at once.
     */
    fun refresh() {
        if (FeatureFlags.isLoggedIn()) {
            fetchEFileStatus()
        } else {
            loadCachedStatus()
        }
    }

    /**
     * Forgets only the in-memory response. The cached pod data, the stored code and the saved
     * snapshot stay in preferences.
     */
    fun clear() {
        currentStatus = null
    }

    fun setCurrentStatus(status: EFileStatus?) {
        currentStatus = status
    }

    /**
     * Federal rows are built before state rows, so federal lines come first in dataList.
     * totalCount comes from the two helpers. For example, 1 federal and 2 state statuses give 1
     * and then 1+2=3, and no federal statuses with 2 states give 0+2=2.
     */
    fun handleStatusUpdate(eFileStatus: EFileStatus) {
        val dataList = ArrayList<RefundLine>()
        val eFileStatusList = ArrayList<EFileStatusInfo>()

        var totalCount = 0

        if (eFileStatus.federalStatuses != null && !eFileStatus.federalStatuses.isEmpty()) {
            totalCount = addFederalRefundLines(totalCount, eFileStatus.federalStatuses, dataList)
        }
        if (eFileStatus.stateStatuses != null && !eFileStatus.stateStatuses.isEmpty()) {
            totalCount =
                addStateRefundLines(totalCount, eFileStatus.stateStatuses, dataList, eFileStatusList)
        }
        // Extension status is taken from the first extension entry only. A missing or empty list
        // resets it to NO_STATUS, and a null first element leaves the previous value in place.
        if (eFileStatus.extensionStatuses != null && !eFileStatus.extensionStatuses
                .isEmpty()
        ) {
            if (eFileStatus.extensionStatuses[0] != null) {
                ConsentManager.setExtensionStatus(
                    UserDataManager.mapEFileStatusCode(
                        eFileStatus.extensionStatuses[0].taxReturnStatusCode
                    )
                )
            }
        } else {
            ConsentManager.setExtensionStatus(EFileStatus2.NO_STATUS)
        }

        // eFileStatusList is filled only by the state helper, so it stays empty when the response
        // has no state statuses.
        UserDataManager.setEFileStatusList(eFileStatusList)

        // The same count and rows are cached under the widget key and then published, and
        // publishing may also write the dov cache.
        cacheRefundPodData(RefundPodData(totalCount, dataList))
        publishRefundPodData(RefundPodData(totalCount, dataList))
        // Saves the response as the snapshot that later per-state comparisons read.
        updateStoredStatus(eFileStatus)
    }

    /**
     * Notifies at most once per federal change. The previous code is read from preferences, with
     * -1 when nothing is stored. It is mapped and compared with the mapped code of the first
     * federal entry in currentStatus. The balance-due check runs first on every call that passes
     * the two guards.
     */
    fun notifyStatusTransition() {
        if (!isStatusTrackingEnabled()) return

        if (currentStatus == null) return

        triggerBalanceDueNotification()

        // The raw code saved at the end of the previous change, or -1 on a first run.
        val storedStatus = AppPreferences.getInt("taxReturnStatusCode", -1)
        val previousStatus = UserDataManager.mapTaxReturnStatusCode(storedStatus)
        val currentFederalStatus = getFederalStatusCode()

        if (previousStatus != currentFederalStatus) {
            when (currentFederalStatus) {
                EFileStatus2.E_FILE_TRANSMITTED -> {
                    trackEfiled()
                    val nm = MobileApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    NotificationHelper.setNotificationManager(nm)
                    NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                    NotificationHelper.showFederalSubmittedNotification()
                }
                EFileStatus2.E_FILE_ACCEPTED -> {
                    val nm = MobileApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    NotificationHelper.setNotificationManager(nm)
                    NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                    NotificationHelper.showFederalAcceptedNotification()
                }
                EFileStatus2.E_FILE_REJECTED -> {
                    val nm = MobileApplication.getAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    NotificationHelper.setNotificationManager(nm)
                    NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                    NotificationHelper.showFederalRejectedNotification()
                }
                else -> {}
            }
            // Saves the new code so that the next call compares against it. If the federal list is
            // empty the old code stays, and the change is detected again on the next call.
            if (currentStatus!!.federalStatuses != null) {
                val statuses = currentStatus!!.federalStatuses
                if (!statuses.isNullOrEmpty()) {
                    AppPreferences.putInt("taxReturnStatusCode", statuses[0].taxReturnStatusCode)
                }
            }
        }
    }

    /**
     * The snapshot is saved only for a non-empty state list. States are compared only when the
     * saved snapshot has the same number of state entries, because notifyStateStatusChanges pairs
     * them by index. With a different count, the new response is saved without any notification.
     */
    fun updateStoredStatus(eFileStatus: EFileStatus) {
        if (!isStatusTrackingEnabled()) return

        // Without a state list, the saved snapshot is left as it was.
        val stateStatuses = eFileStatus.stateStatuses ?: return
        if (!stateStatuses.isEmpty()) {
            val stored = AppPreferences.eFileStatus
            if (stored != null) {
                val storedStateStatuses = stored.stateStatuses
                if (storedStateStatuses != null && storedStateStatuses.size == stateStatuses.size) {
                    notifyStateStatusChanges(stored, eFileStatus)
                }
            }

            AppPreferences.setEFileStatus(eFileStatus)
        }
    }

    /**
     * Makes the request on an IO thread and delivers the result on the main thread to
     * EFileStatusObserver. A failure reaches its empty onError.
     */
    private fun fetchEFileStatus() {
        ApiClient.getTaxClient()
            .create(ApiService2::class.java)
            .getEFileStatuses(ServerConfig.getBaseUrl() + "/fentafen/api/v1/EfileStatuses")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EFileStatusObserver())
    }

    /**
     * Two fallbacks. If the eFileStatusCheck flag is set and a peek token is stored, the token is
     * appended to the status path and the result goes through PeekTokenEFileStatusObserver.
     * Otherwise a dov user gets the last cached pod data published again.
     */
    private fun loadCachedStatus() {
        if (AppPreferences.getBoolean("eFileStatusCheck", false)) {
            val peekToken = AppPreferences.getString("peek-token", "")
            // An empty token means no request is made and nothing is published.
            if (peekToken.length > 0) {
                HeaderApiClient.getHeaderClient().create(ApiService2::class.java)
                    .getEFileStatuses(ServerConfig.getBaseUrl() + "/fentafen/api/v1/EfileStatuses/" + AppPreferences.getString("peek-token", ""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(PeekTokenEFileStatusObserver())
            }
        } else if (UserDataManager.isDovFlow()) {
            val cached = AppPreferences.getString("refund_pod_data_ui_for_dov_user", "")
            // Gson returns null for an empty string, so an empty cache publishes nothing.
            val podData = Gson().fromJson(cached, RefundPodData::class.java)
            if (podData != null) {
                publishRefundPodData(podData)
            }
        }
    }

    private fun cacheRefundPodData(podData: RefundPodData) {
        AppPreferences.putString("refund_pod_data_ui_for_widget", Gson().toJson(podData))
    }

    private fun publishRefundPodData(podData: RefundPodData) {
        // The dov cache is written only for logged-in dov users, and loadCachedStatus reads it
        // back when the user is not logged in.
        if (FeatureFlags.isLoggedIn() && UserDataManager.isDovFlow()) {
            AppPreferences.putString("refund_pod_data_ui_for_dov_user", Gson().toJson(podData))
        }
        statusSubject.onNext(podData)
    }

    /**
     * Shows the balance-due notification once. It needs the preference flag unset, "file" as the
     * selected type, a federal READY_TO_FILE status, federal refund type 3, and every state ready
     * to file. The flag is set after the notification is shown, so later calls return early.
     */
    private fun triggerBalanceDueNotification() {
        AnalyticsHelper.log("BalanceDue_notification", "checkAndTriggerNotificationforBalancedue")

        if (AppPreferences.hasTriggeredNotificationForBalDue) return

        // Lower-casing makes the "file" comparison ignore case.
        val filingType = DrawerMenuModel.getInstance().selectedType.lowercase()
        if (filingType != "file") return

        val federalStatus = getFederalStatusCode()
        if (federalStatus != EFileStatus2.READY_TO_FILE) return

        val refundType = getFederalRefundType()
        if (refundType != 3) return // 3 = balance due

        if (allStatesReadyToFile()) {
            val nm = MobileApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            NotificationHelper.setNotificationManager(nm)
            NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
            NotificationHelper.showBalanceDueNotification()
            AppPreferences.setHasTriggeredNotificationForBalDue(true)
        }
    }

    /**
     * Pairs the previous and current state entries by index, so both lists must list the states in
     * the same order and have the same size, which updateStoredStatus checks. A null previous
     * entry is compared as code -1. Only the new status picks the notification, and the state's
     * return type is passed as its display name.
     */
    private fun notifyStateStatusChanges(previous: EFileStatus, current: EFileStatus) {
        for (i in 0 until current.stateStatuses!!.size) {
            val stateName = current.stateStatuses!![i].taxReturnType
            var prevCode = -1
            val prevStates = previous.stateStatuses
            if (prevStates != null) {
                val prevStatus = prevStates.get(i)
                if (prevStatus != null) {
                    prevCode = prevStatus.taxReturnStatusCode
                }
            }
            val prevLocal = UserDataManager.mapStatusCode(prevCode)
            val currLocal = UserDataManager.mapStatusCode(current.stateStatuses!![i].taxReturnStatusCode)
            if (prevLocal != currLocal) {
                when (UserDataManager.mapStatusCode(current.stateStatuses!![i].taxReturnStatusCode)) {
                    EFileStatus2.E_FILE_TRANSMITTED -> {
                        trackEfiled()
                        val nm = MobileApplication.getAppContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        NotificationHelper.setNotificationManager(nm)
                        NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                        NotificationHelper.showEfiledNotification(stateName)
                    }
                    EFileStatus2.E_FILE_ACCEPTED -> {
                        val nm = MobileApplication.getAppContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        NotificationHelper.setNotificationManager(nm)
                        NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                        NotificationHelper.showStateAcceptedNotification(stateName)
                    }
                    EFileStatus2.E_FILE_REJECTED -> {
                        val nm = MobileApplication.getAppContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        NotificationHelper.setNotificationManager(nm)
                        NotificationHelper.createNotificationChannel("HRB TaxPrep", "HRBTaxPrepChannelID", "efile_submit_desc")
                        NotificationHelper.showStateRejectedNotification(stateName)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Maps the code of the first federal entry. A null status or an empty federal list gives
     * NO_STATUS.
     */
    private fun getFederalStatusCode(): EFileStatus2 {
        if (currentStatus == null) return EFileStatus2.NO_STATUS
        if (!currentStatus!!.federalStatuses.isNullOrEmpty()) {
            if (currentStatus!!.federalStatuses != null && !currentStatus!!.federalStatuses!!.isEmpty()) {
                val statusCode = currentStatus!!.federalStatuses!![0].taxReturnStatusCode
                return UserDataManager.mapTaxReturnStatusCode(statusCode)
            }
            return EFileStatus2.NO_STATUS
        }
        return EFileStatus2.NO_STATUS
    }

    /**
     * Dereferences currentStatus without a check, so the caller must already know that it is
     * non-null, as notifyStatusTransition does before it reaches this point. An empty federal list
     * gives 0.
     */
    private fun getFederalRefundType(): Int {
        val statuses = currentStatus!!.federalStatuses
        return if (statuses != null && statuses.isNotEmpty()) {
            statuses[0].taxRefundType
        } else {
            0
        }
    }

    /**
     * A response with no state entries counts as ready, so a federal-only return can still get the
     * balance-due notice. Any state whose code does not map to READY_TO_FILE blocks it.
     */
    private fun allStatesReadyToFile(): Boolean {
        if (currentStatus == null) return false
        val states: List<StateStatus>? = currentStatus!!.stateStatuses
        if (states == null || states.isEmpty()) return true
        for (ss in states) {
            if (UserDataManager.mapStatusCode(ss.taxReturnStatusCode) != EFileStatus2.READY_TO_FILE) {
                return false
            }
        }
        return true
    }

    /**
     * Transition tracking and snapshot saving run only outside the supported flow.
     */
    fun isStatusTrackingEnabled(): Boolean {
        return !UserDataManager.isSupportedFlow()
    }

    /**
     * Tags the event with prior-year or current-year tenure, based on preferences. The analytics
     * event is skipped when no analytics instance is available.
     */
    private fun trackEfiled() {
        if (AppPreferences.isPriorYearClient) {
            analyticsBundle.putString("filing_mode", "Efiled")
            analyticsBundle.putString("user_tenure", "PriorYearUser")
            AnalyticsHelper.log("EFILEStatusRepository", "Efiled: " + analyticsBundle.getString("filing_mode"))
        } else {
            analyticsBundle.putString("filing_mode", "Efiled")
            analyticsBundle.putString("user_tenure", "CurrentYearUser")
            AnalyticsHelper.log("EFILEStatusRepository", "Efiled: " + analyticsBundle.getString("filing_mode"))
        }
        val firebaseAnalytics = AppConfig.getFirebaseAnalytics()
        firebaseAnalytics?.logEvent("Completed_Filing", analyticsBundle)
    }

    /**
     * Logs a paper-filing completion only when the federal status maps to PRINTED_FOR_FILING. It
     * is not tied to a status change, so it logs on every fetch that returns that status.
     */
    private fun trackPaperFiled() {
        if (getFederalStatusCode() != EFileStatus2.PRINTED_FOR_FILING) return
        if (AppPreferences.isPriorYearClient) {
            analyticsBundle.putString("filing_mode", "PaperFiled")
            analyticsBundle.putString("user_tenure", "PriorYearUser")
            AnalyticsHelper.log("EFILEStatusRepository", "FILING MODE Previous: " + analyticsBundle.getString("filing_mode"))
        } else {
            analyticsBundle.putString("filing_mode", "PaperFiled")
            analyticsBundle.putString("user_tenure", "CurrentYearUser")
            AnalyticsHelper.log("EFILEStatusRepository", "FILING MODE Current: " + analyticsBundle.getString("filing_mode"))
        }
        val firebaseAnalytics = AppConfig.getFirebaseAnalytics()
        firebaseAnalytics?.logEvent("Completed_Filing", analyticsBundle)
    }

    // Observers

    class EFileStatusObserver internal constructor() : DisposableObserver<EFileStatus>() {
        /**
         * currentStatus is set first because notifyStatusTransition and trackPaperFiled read it
         * instead of the argument.
         */
        override fun onNext(eFileStatus: EFileStatus) {
            setCurrentStatus(eFileStatus)
            handleStatusUpdate(eFileStatus)
            notifyStatusTransition()
            updateStoredStatus(eFileStatus)
            trackPaperFiled()
        }
        /**
         * Errors end the subscription without feedback, and the pod keeps its last published data.
         */
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }

    /**
     * Runs the same sequence as EFileStatusObserver, without the paper-filing analytics, for the
     * peek-token path.
     */
    class PeekTokenEFileStatusObserver internal constructor() : DisposableObserver<EFileStatus>() {
        override fun onNext(eFileStatus: EFileStatus) {
            setCurrentStatus(eFileStatus)
            handleStatusUpdate(eFileStatus)
            notifyStatusTransition()
            updateStoredStatus(eFileStatus)
        }
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
    }

    /**
     * Adds one row per federal status and returns the federal count. The server's short label is
     * used when present, and otherwise a label comes from the mapped status code. Refund type 3
     * gives the "Federal taxes due" title and a minus-prefixed formatted amount. While the federal
     * interview is NOT_STARTED, the amount is hidden and placeholder texts replace the status. The
     * federal status in ConsentManager ends up as that of the last entry.
     */
    fun addFederalRefundLines(offset: Int, federalStatuses: List<FederalStatus>, refundPodDataList: MutableList<RefundLine>): Int {
        val total = federalStatuses.size
        val count = federalStatuses.size

        for (i in 0 until count) {
            var statusLabel = federalStatuses[i].taxReturnStatusCodeContentShort

            if (statusLabel == null) {
                statusLabel = UserDataManager.getEFileStatusLabel(UserDataManager.mapTaxReturnStatusCode(federalStatuses[i].taxReturnStatusCode))
            }

            val refundTypeStr: String
            val balance: String?
            if (federalStatuses[i].taxRefundType == 3) {
                refundTypeStr = "Federal taxes due"
                balance = "-" + AppConfig.formatAmount(federalStatuses[i].amount.toString())
            } else {
                refundTypeStr = "Federal refund"
                balance = AppConfig.formatAmount(federalStatuses[i].amount.toString())
            }

            val line = RefundLine(
                false, false, FeatureFlags.isLoggedIn(), true,
                statusLabel, refundTypeStr, balance!!,
                federalStatuses[i].taxReturnType
            )

            val fedProgress = UserDataManager.getFedInterviewProgress()
            if (fedProgress === FedInterviewProgress.NOT_STARTED) {
                line.showAmount = false
                line.statusText = MobileApplication.getAppContext().getString(R.string.return_status_home)
                line.description = MobileApplication.getAppContext().getString(R.string.return_status_desc_not_Started)
            }

            refundPodDataList.add(line)

            ConsentManager.setFederalStatus(UserDataManager.mapTaxReturnStatusCode(federalStatuses[i].taxReturnStatusCode))
            AnalyticsTracker.onEFileStatus(ConsentManager.getFederalStatus())
        }
        return total
    }

    /**
     * Returns offset plus the number of state entries. Each state adds a row and an
     * EFileStatusInfo. The row title is built from the return type. For example, type "CA" with
     * refund type 3 gives "CA taxes due" and a minus-prefixed amount, while any other refund type
     * gives "CA refund".
     */
    fun addStateRefundLines(offset: Int, stateStatuses: List<StateStatus>, refundPodDataList: MutableList<RefundLine>, eFileStatusInfoList: MutableList<EFileStatusInfo>): Int {
        val total = offset + stateStatuses.size
        val count = stateStatuses.size

        for (i in 0 until count) {
            var statusLabel = stateStatuses[i].taxReturnStatusCodeContentShort

            if (statusLabel == null) {
                statusLabel = UserDataManager.getEFileStatusLabel(UserDataManager.mapStatusCode(stateStatuses[i].taxReturnStatusCode))
            }

            val refundTypeStr = StringBuilder()
            refundTypeStr.append(stateStatuses[i].taxReturnType)
            refundTypeStr.append(if (stateStatuses[i].taxRefundType == 3) " taxes due" else " refund")
            val typeStr = refundTypeStr.toString()

            val amountStr = if (stateStatuses[i].taxRefundType == 3) {
                "-" + AppConfig.formatAmount(stateStatuses[i].amount.toString())
            } else {
                AppConfig.formatAmount(stateStatuses[i].amount.toString())
            }

            refundPodDataList.add(
                RefundLine(
                    false, false, FeatureFlags.isLoggedIn(), true,
                    statusLabel, typeStr, amountStr,
                    stateStatuses[i].taxReturnType
                )
            )

            eFileStatusInfoList.add(
                EFileStatusInfo(
                    stateStatuses[i].amount,
                    stateStatuses[i].taxReturnType,
                    UserDataManager.mapStatusCode(stateStatuses[i].taxReturnStatusCode),
                    UserDataManager.getBalanceType(stateStatuses[i].taxRefundType)
                )
            )
        }
        return total
    }
}
