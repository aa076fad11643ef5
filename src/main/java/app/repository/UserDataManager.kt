/*
 * Fetches the user's data from the backend, stores every returned key/value pair in
 * AppPreferences, copies the recognised keys into the shared ConsentManager state, and then emits
 * ConsentManager on a subject for observers. fetchUserData runs the request on an IO thread and
 * hands the response to UserDataObserver on the main thread. The observer extracts the session
 * cookie, clears stored Fed values, parses the body with Gson and passes each entry through the
 * field helpers. It then sends a broadcast, advances the session text index and emits last. The
 * rest of the object reads or writes ConsentManager and AppPreferences, and maps status codes or
 * strings to enums and display labels.
 */
package app.repository

import kotlinx.coroutines.launch
import io.reactivex.subjects.PublishSubject

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import io.reactivex.observers.DisposableObserver

import io.reactivex.subjects.Subject

import retrofit2.Response

import android.content.Intent

import app.model.BalanceType
import app.model.ConsentManager
import app.model.EFileStatus2
import app.model.EFileStatusInfo
import app.model.FedInterviewProgress
import app.model.FedInterviewStatus

import com.google.gson.GsonBuilder
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.response.GetUserDataResponse
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ProductCode

import app.analytics.ErrorReporter
import app.network.APIInterface
import app.network.AccountConfig
import app.network.ApiClient
import app.network.ServerConfig

/**
 * UserDataManager acts as the single source of truth for UserData
 * Every other component should initiate refresh of userData and then observe to get a callback when latest data arrives
 */
object UserDataManager {

    /**
     * Tag attached to the error logs written by UserDataObserver.
     */
    private val TAG = javaClass.simpleName
    /**
     * Built once, when this object is first accessed, and reused by every fetchUserData call.
     */
    private val api = ApiClient.getTaxClient().create(APIInterface::class.java)

    /**
     * A PublishSubject does not replay, so a component must subscribe before calling fetchUserData
     * or resetAndNotify to get the emission. It emits the ConsentManager object itself, so
     * observers read its current fields rather than a copy.
     */
    private val userDataSubject: Subject<ConsentManager> = PublishSubject.create()
    /**
     * Fed by setPersonalFields during parsing with the base URL joined to each non-empty
     * PartnerImageUrl value.
     */
    private val imageUrlSubject: Subject<String> = PublishSubject.create()


    /** The LendingTree dashboard address the server gave, or "" when it gave none. */
    private var treeUrl = ""

    // Public APIs

    fun getLendingTreeUrl(): String = treeUrl

    fun setTreeUrl(url: String) {
        treeUrl = url
    }

    /** The stored tax-return status code; -1 when none was stored. */
    fun getReturnStatusCode(): Int = AppPreferences.getInt("taxReturnStatusCode", -1)

    /** Stores this device's information with the backend, off the main thread. */
    fun sendDeviceInfo() {
        // Runs on the IO dispatcher so the caller returns at once; the launched job is not
        // returned to the caller.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            AppRepository.storeDeviceInfo()
        }
    }
    fun getLastToken() = ConsentManager.getLastToken()

    /**
     * The feature flag picks the source, ConsentManager when on and AppConfig when off; isReady
     * and isDovFlow switch the same way.
     */
    fun getStatusCount() = if (FeatureFlags.isEnabled()) ConsentManager.getStatusCount() else AppConfig.getStatusCount()

    fun getStringSubject(): Subject<String> = imageUrlSubject
    fun isReady() = if (FeatureFlags.isEnabled()) ConsentManager.isReady() else AppConfig.isReady()
    /**
     * For example, 2 maps to ZERO_BALANCE, while any negative id or an id above 3 maps to NO_TYPE.
     */
    fun getBalanceType(id: Int): BalanceType {
        return when (id) {
            0 -> BalanceType.NOT_SELECTED
            1 -> BalanceType.REFUND
            2 -> BalanceType.ZERO_BALANCE
            3 -> BalanceType.OWE
            else -> BalanceType.NO_TYPE
        }
    }

    fun getFilingType() = ConsentManager.getProductCode()

    /**
     * Success ends with an emission on userDataSubject; failure is only logged, so subscribers
     * hear nothing when the request fails.
     */
    fun fetchUserData() {
        api.getUserData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserDataObserver())
    }

    fun getUserStoreSubject(): Subject<ConsentManager> {
        return userDataSubject
    }

    fun isOnlineProduct() = ConsentManager.isOnlineProduct()

    /**
     * True for every product code except TFM and NOT_SELECTED_YET, which makes it the exact
     * opposite of isTfmOrNotSelected.
     */
    fun isFilingTypeSelected() = getFilingType() != ProductCode.TFM && getFilingType() != ProductCode.NOT_SELECTED_YET

    fun isLinked() = ConsentManager.isLinked()

    fun isExtensionFiled() = ConsentManager.isExtensionFiled()

    fun isTfmOrNotSelected() = getFilingType() == ProductCode.TFM || getFilingType() == ProductCode.NOT_SELECTED_YET

    /**
     * Same test as isFilingTypeSelected but also excludes TCF, so a TCF user is "selected" but not
     * "other".
     */
    fun isFilingTypeOther() = getFilingType() != ProductCode.TFM && getFilingType() != ProductCode.TCF &&
            getFilingType() != ProductCode.NOT_SELECTED_YET

    /**
     * DOV and AOL count as supported whatever isFlowSupported returns.
     */
    fun isSupportedFlow() = ConsentManager.getProductCode() == ProductCode.DOV ||
            ConsentManager.isFlowSupported() ||
            ConsentManager.getProductCode() == ProductCode.AOL

    fun isDovFlow() = if (FeatureFlags.isEnabled()) ConsentManager.getProductCode() == ProductCode.DOV else
        AppConfig.isDovFlowEnabled()

    /**
     * Resets first and then emits, so observers get the cleared state through the same subject
     * that delivers fresh data.
     */
    fun resetAndNotify() {
        ConsentManager.reset();
        userDataSubject.onNext(ConsentManager)
    }

    fun setWizardId(id: String) {
        ConsentManager.setWizardId(id)
    }

    fun setPersonalInfoCompleted(z: Boolean) {
        ConsentManager.setPersonalInfoCompleted(z)
    }

    fun setRedirectUrl(url: String) {
        ConsentManager.setRedirectUrl(url)
    }

    /**
     * Replaces the contents in place instead of swapping the list, so holders of the list from
     * getEFileStatusList see the new entries.
     */
    fun setEFileStatusList(eFileStatusInfoList: List<EFileStatusInfo>) {
        ConsentManager.getEFileStatusList().clear()
        ConsentManager.getEFileStatusList().addAll(eFileStatusInfoList)
    }

    fun isSignedIn() = ConsentManager.isSignedIn()

    fun parseFedInterviewProgress(fedInterviewProgress: String): FedInterviewProgress {
        // Input is lowercased before matching, so "Not Started" and "NOTSTARTED" both give
        // NOT_STARTED; empty or unknown text gives EMPTY.
        return when (fedInterviewProgress.lowercase()) {
            "notstarted", "not started" -> FedInterviewProgress.NOT_STARTED
            "inprogress", "in progress" -> FedInterviewProgress.IN_PROGRESS
            "completed", "Completed" -> FedInterviewProgress.COMPLETED
            else -> FedInterviewProgress.EMPTY
        }
    }

    fun getUserGuid() = ConsentManager.getUserGuid()

    fun parseEFileStatus(eFileStatus: String): EFileStatus2 {
        // Matching is on the lowercased text, but spaces and hyphens must match exactly: "E-Filed"
        // becomes "e-filed", which equals neither "e filed" nor "efiled", so it yields NO_STATUS.
        return when (eFileStatus.lowercase()) {
            "notstarted", "not started" -> EFileStatus2.NOT_STARTED
            "in progress" -> EFileStatus2.IN_PROGRESS
            "not e-filed" -> EFileStatus2.NOT_FILED
            "notavailable", "not available" -> EFileStatus2.NOT_AVAILABLE
            "e filed", "efiled" -> EFileStatus2.E_FILED
            "return on hold" -> EFileStatus2.RETURN_ON_HOLD
            "ready to file" -> EFileStatus2.READY_TO_FILE
            "printed for filing" -> EFileStatus2.PRINTED_FOR_FILING
            "e-file transmitted" -> EFileStatus2.E_FILE_TRANSMITTED
            "e-file accepted" -> EFileStatus2.E_FILE_ACCEPTED
            "e-file rejected" -> EFileStatus2.E_FILE_REJECTED
            "e-file status ready" -> EFileStatus2.E_FILE_STATUS_READY
            "completed" -> EFileStatus2.COMPLETED
            "e-file started" -> EFileStatus2.E_FILE_STARTED
            else -> EFileStatus2.NO_STATUS
        }
    }

    /**
     * Each of the three numeric mappers uses its own table: code 0 is READY_TO_FILE here,
     * E_FILE_ACCEPTED in mapTaxReturnStatusCode and ON_HOLD in mapStatusCode, so the caller must
     * pick the mapper that matches the code's source.
     */
    fun mapEFileStatusCode(statusCode: Int): EFileStatus2 {
        return when (statusCode) {
            0 -> EFileStatus2.READY_TO_FILE
            1 -> EFileStatus2.E_FILE_TRANSMITTED
            2 -> EFileStatus2.E_FILE_ACCEPTED
            3 -> EFileStatus2.E_FILE_REJECTED
            else -> EFileStatus2.NO_STATUS
        }
    }

    /**
     * rotateTextIndexForSession reads the stored code with a default of -1, which falls to
     * NO_STATUS here; only 5 gives IN_PROGRESS.
     */
    fun mapTaxReturnStatusCode(statusCode: Int): EFileStatus2 {
        return when (statusCode) {
            0 -> EFileStatus2.E_FILE_ACCEPTED
            1 -> EFileStatus2.E_FILE_REJECTED
            2 -> EFileStatus2.E_FILE_TRANSMITTED
            3 -> EFileStatus2.READY_TO_FILE
            4 -> EFileStatus2.PRINTED_FOR_FILING
            5 -> EFileStatus2.IN_PROGRESS
            else -> EFileStatus2.NO_STATUS
        }
    }

    /**
     * Codes outside 0..6 give NO_STATUS.
     */
    fun mapStatusCode(statusCode: Int): EFileStatus2 {
        return when (statusCode) {
            0 -> EFileStatus2.ON_HOLD
            1 -> EFileStatus2.E_FILE_ACCEPTED
            2 -> EFileStatus2.E_FILE_REJECTED
            3 -> EFileStatus2.E_FILE_TRANSMITTED
            4 -> EFileStatus2.PRINTED_FOR_FILING
            5 -> EFileStatus2.READY_TO_FILE
            6 -> EFileStatus2.IN_PROGRESS
            else -> EFileStatus2.NO_STATUS
        }
    }

    /**
     * Linear scan with a case-insensitive state code; the first matching entry wins if a state
     * appears twice, and an empty list gives NO_STATUS.
     */
    fun findEFileStatusByState(stateCode: String): EFileStatus2 {
        for (fileStatusList in ConsentManager.getEFileStatusList()) {
            if (fileStatusList.getStateCode().equals(stateCode, true)) {
                return fileStatusList.getStatus()
            }
        }
        return EFileStatus2.NO_STATUS
    }

    /**
     * RETURN_ON_HOLD and ON_HOLD share the label "On hold"; any status not listed, such as
     * NO_STATUS, gets an empty string.
     */
    fun getEFileStatusLabel(eFileStatus: EFileStatus2): String {
        return when (eFileStatus) {
            EFileStatus2.E_FILED -> "E-filed"
            EFileStatus2.E_FILE_STATUS_READY -> "Check Status"
            EFileStatus2.PRINTED_FOR_FILING -> "Print and Mail"
            EFileStatus2.READY_TO_FILE -> "Ready to file"
            EFileStatus2.E_FILE_TRANSMITTED -> "E-file transmitted"
            EFileStatus2.E_FILE_REJECTED -> "Rejected"
            EFileStatus2.E_FILE_ACCEPTED -> "Accepted"
            EFileStatus2.E_FILE_STARTED -> "E-file started"
            EFileStatus2.RETURN_ON_HOLD -> "On hold"
            EFileStatus2.NOT_FILED -> "Not E-Filed"
            EFileStatus2.PENDING -> "Pending"
            EFileStatus2.COMPLETED -> "Completed"
            EFileStatus2.NOT_STARTED -> "Not Started"
            EFileStatus2.NOT_AVAILABLE -> "Not Available"
            EFileStatus2.ON_HOLD -> "On hold"
            EFileStatus2.IN_PROGRESS -> "In Progress"
            else -> ""
        }
    }

    fun getEFileStatus() = ConsentManager.getEFileStatus()

    fun getFedInterviewProgress() = ConsentManager.getFedInterviewProgress()

    fun getFedInterviewStatus() = ConsentManager.getFedInterviewStatus()

    /**
     * Fallback order is the cached name in ConsentManager, then the "FirstName" preference, then
     * "sharedPrefFirstName"; the result is null only when all three are empty.
     */
    fun getFirstName(): String? {
        val cachedFirstName = ConsentManager.getCachedFirstName()
        return if (cachedFirstName.isNotEmpty()) cachedFirstName else
            when {
                AppPreferences.getString("FirstName", "").isNullOrEmpty().not() -> {
                    AppPreferences.getString(
                        "FirstName",
                        ""
                    )
                }
                AppPreferences.getString("sharedPrefFirstName", "").isNullOrEmpty().not() -> {
                    AppPreferences.getString(
                        "sharedPrefFirstName",
                        ""
                    )
                }
                else -> null
            }
    }

    /**
     * A nested class without inner, so it reaches TAG, userDataSubject and the private helpers
     * through the enclosing object.
     */
    class UserDataObserver : DisposableObserver<Response<ResponseBody>>() {
        override fun onComplete() {}
        override fun onError(e: Throwable) {
            AnalyticsHelper.logError(TAG, "Exception while fetching UserData $e")
        }
        override fun onNext(response: Response<ResponseBody>) {
            // Any exception below skips the rest of parsing and the emission, but entries already
            // stored in AppPreferences and ConsentManager stay as written.
            try {
                // Check if we got the cookie or not
                extractSessionCookie(response)

                // As we receive fresh data we clear all previous records from AppPreferences
                AppPreferences.clearFedValues()

                // First let's store all raw user data
                val responseBody: ResponseBody = response.body()!!
                // The raw body becomes the value of "result" so it maps onto GetUserDataResponse;
                // the key is unquoted, which Gson's lenient reading in fromJson accepts. string()
                // consumes the body, so it can be read only this once.
                val json = "{result:" + responseBody.string() + "}"
                val gsonBuilder = GsonBuilder()
                val gson = gsonBuilder.create()
                val getUserDataResponse: GetUserDataResponse =
                        gson.fromJson(json, GetUserDataResponse::class.java)!!
                // Every entry is stored as a string under its own key, whether or not any helper
                // recognises it. Each entry then goes through all four helpers, which match keys
                // case-insensitively.
                val mapIterator = getUserDataResponse.userData.entries.iterator()
                while (mapIterator.hasNext()) {
                    val pair = mapIterator.next()
                    val key = pair.key
                    val value = pair.value

                    // Print data to Logs
                    if (ErrorReporter.isLoggingEnabled()) {
                        AnalyticsHelper.logDebug("GetUserData", "key=$key")
                        AnalyticsHelper.logDebug("GetUserData", "value=$value")
                    }

                    AppPreferences.putString(key, value)

                    if (isStatusOrWizardId(key, value)) {
                        AppPreferences.putString(key, value)
                    }

                    // Parse base information
                    applyFlagFields(key, value)
                    setPricePreviewFlag(key, value)
                    setProgressFields(key, value)
                    setPersonalFields(key, value)
                }
                // Sent only after every entry has been applied, so receivers read up-to-date
                // preferences.
                MobileApplication.getAppContext()
                        .sendBroadcast(Intent("com.fentafen.AtHome.notifications_updated"))

                // Rotate text index
                // This has to be done only once per session so check if it is done
                // that case block further execution
                rotateTextIndexForSession()
                // Emitted last, so observers see every parsed field and the rotated index.
                userDataSubject.onNext(ConsentManager)
            } catch (e: Exception) {
                AnalyticsHelper.logError(TAG, "Exception while deserializing UserData $e")
            }
        }

    }

    /**
     * String.toBoolean gives true only for "true", ignoring case, and false for anything else;
     * HasTransacted is the only one passed on as its raw string.
     */
    private fun applyFlagFields(key: String, value: String) {
        if (key.equals("PyClient", true)) {
            ConsentManager.setPyClient(value.toBoolean())
        }
        if (key.equals("ProformaComplete", true)) {
            ConsentManager.setProformaComplete(value.toBoolean())
        }
        if (key.equals("IsExtension", true)) {
            ConsentManager.setExtension(value.toBoolean())
        }
        if (key.equals("IsAmended", true)) {
            ConsentManager.setAmended(value.toBoolean())
        }
        if (key.equals("CanOfferAmend", true)) {
            ConsentManager.setCanOfferAmend(value.toBoolean())
        }
        if (key.equals("HasTransacted", true)) {
            ConsentManager.setHasTransacted(value)
        }
        if (key.equals("IsMOSorVITA", true)) {
            ConsentManager.setMosOrVita(value.toBoolean())
        }
        if (key.equals("IsNoCrossSell", true)) {
            ConsentManager.setNoCrossSell(value.toBoolean())
        }
    }

    /**
     * Runs when the DOV flag is on or the stored return status code maps to IN_PROGRESS. A session
     * flag limits it to one advance; this method never clears that flag.
     */
    private fun rotateTextIndexForSession() {
        val status = mapTaxReturnStatusCode(AppPreferences.getInt("taxReturnStatusCode", -1))
        if (AppConfig.isDovFlowEnabled() || status == EFileStatus2.IN_PROGRESS) {
            if (!AppPreferences.getBoolean("is_rotation_count_updated_for_this_session_dov", false)) {
                AppPreferences.putBoolean("is_rotation_count_updated_for_this_session_dov", true)
                val index =
                        AppPreferences.getInt("textRotationIndex_dov", -1)
                // Cycles the index through 0..3: with nothing stored, -1 becomes 0; 2 becomes 3; 3
                // would become 4, which is out of range, so it wraps to 0.
                val isWithinRange = index + 1 <= 3
                val finalIndex = if (isWithinRange) index + 1 else 0
                AppPreferences.putInt("textRotationIndex_dov", finalIndex)
            }
        }
    }

    /**
     * Scans the whole header text for the TCOAUTH= marker (case-sensitive) and takes everything up
     * to the next semicolon. For example, "TCOAUTH=abc; Path=/" stores "abc". When no semicolon
     * follows, nothing is stored, and errors are only logged so parsing of the body continues.
     */
    private fun extractSessionCookie(response: Response<ResponseBody>) {
        try {
            val headerResponse = response.headers().toString()
            val parts = headerResponse.indexOf("TCOAUTH=", 0, false)
            if (parts != -1) {
                val start: Int = parts + "TCOAUTH=".length
                val end = headerResponse.indexOf(";", start, false)
                if (end != -1) {
                    val sessionAuthToken = headerResponse.substring(start, end)
                    AccountConfig.setSessionAuthToken(sessionAuthToken)
                }
            }
        } catch (ex: Exception) {
            AnalyticsHelper.logDebug("Exception", ex.toString())
        }
    }

    /**
     * Case-insensitive suffix test, so keys such as FedEfileStatus and LtStatus match; the value
     * plays no part in the result.
     */
    private fun isStatusOrWizardId(key: String, value: String): Boolean {
        return key.endsWith("Status", true) || key.endsWith("WizardId", true)
    }

    private fun setPricePreviewFlag(key: String, value: String) {
        if (key.equals("CanOfferPricePreview", true)) {
            ConsentManager.setCanOfferPricePreview(value.toBoolean())
        }
    }

    /**
     * Each field is set only for a non-null, non-empty value, so an empty value leaves the earlier
     * ConsentManager value in place.
     */
    private fun setProgressFields(key: String, value: String?) {
        if (key.equals("UserGUID", true) && value?.isNotEmpty() == true) {
            ConsentManager.setUserGuid(value)
        }
        if (key.equals("HasATP", true) && value?.isNotEmpty() == true) {
            ConsentManager.setHasAtp(value.toBoolean())
        }
        if (key.equals("FedInterviewStatus", true) && value?.isNotEmpty() == true) {
            ConsentManager.setFedInterviewStatus(parseFedInterviewStatus(value))
        }
        if (key.equals("FedInterviewProgress", true) && value?.isNotEmpty() == true) {
            ConsentManager.setFedInterviewProgress(parseFedInterviewProgress(value))
        }
    }

    // set first name, e-file status and other personal fields if present
    private fun setPersonalFields(key: String, value: String?) {
        if (key.equals("FirstName", true) && value?.isNotEmpty() == true) {
            ConsentManager.setFirstName(value)
        }
        if (key.equals("FedEfileStatus", true) && value?.isNotEmpty() == true) {
            ConsentManager.setFedEfileStatus(parseEFileStatus(value))
        }
        if (key.equals("LtStatus", true) && value?.isNotEmpty() == true) {
            ConsentManager.setLtStatus(value)
        }
        // The base URL and the value are joined with no separator added, so the value must carry
        // any leading slash the URL needs.
        if (key.equals("PartnerImageUrl", true) && value?.isNotEmpty() == true) {
            ConsentManager.setPartnerImageUrl(value)
            imageUrlSubject.onNext(ServerConfig.getBaseUrl() + value)
        }
        if (key.equals("PersonalInfo_Completed", true) && value?.isNotEmpty() == true) {
            ConsentManager.setPersonalInfoCompleted(value.toBoolean())
        }
        if (key.equals("isOnlineAssistProduct", true) && value?.isNotEmpty() == true) {
            ConsentManager.setOnlineAssistProduct(value.toBoolean())
        }
    }

    private fun parseFedInterviewStatus(fedInterviewStatus: String): FedInterviewStatus {
        // The input is lowercased first, so "START" and "Start" both give START; unknown text
        // gives NO_VALUE.
        return when (fedInterviewStatus.lowercase()) {
            "start", "Start" -> FedInterviewStatus.START
            "continue", "Continue" -> FedInterviewStatus.CONTINUE
            "print", "Print" -> FedInterviewStatus.PRINT
            else -> FedInterviewStatus.NO_VALUE
        }
    }
}
