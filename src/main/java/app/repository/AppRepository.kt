/*
 * Holds shared dashboard and WebView state as a singleton object: RxJava subjects and LiveData
 * that screens subscribe to, plus conditions read from ConsentManager, UserDataManager and
 * FeatureFlags. On first use it subscribes to user, partner-logo and refund-pod streams. Each user
 * update republishes the online-user flag and rebuilds the ordered home pod list, and refund-pod
 * updates pick one of two refund layouts by e-file status. WebView js-calls enter through
 * handleJsCall, which decodes a JSON payload, applies its fields to ConsentManager, preferences,
 * the drawer menu and the refund store, and then publishes navigation, price and refund events.
 * The remaining methods build javascript navigation strings from interview and e-file status, or
 * wrap API calls, most of which report failures and return an empty or default result.
 */
package app.repository

import io.reactivex.subjects.PublishSubject

import io.reactivex.android.schedulers.AndroidSchedulers

import io.reactivex.schedulers.Schedulers

import io.reactivex.observers.DisposableObserver

import io.reactivex.subjects.Subject

import retrofit2.HttpException

import android.app.Activity
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import b8.PaymentStatusProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.request.StoreDeviceInfoData
import com.fentafen.athome.api.model.response.DynamicNotification
import com.fentafen.athome.api.model.response.Rules
import com.fentafen.athome.data.ApplicationSettings
import com.fentafen.athome.data.NotificationCache
import com.fentafen.athome.data.ProductInfoList
import com.fentafen.athome.data.Productname
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.model.entity.dynamicpod.DynamicPodList
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.DrawerMenuModel
import com.fentafen.athome.util.HrbWebViewClient
import com.fentafen.athome.util.LaunchDarklyManager
import com.fentafen.athome.util.NavMenuItem
import com.fentafen.athome.util.ProductCode
import com.fentafen.athome.util.RefundOweStore
import com.fentafen.athome.util.TaxTypeMapper
import com.fentafen.athome.util.UrlProvider
import app.model.ConsentManager
import app.model.EFileStatus2
import app.model.FedInterviewProgress
import app.model.FedInterviewStatus
import app.model.HomeItem
import app.refund.RefundLine
import app.refund.RefundPodData
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.analytics.ServiceResponse
import app.network.APIInterface
import app.network.AccountConfig
import app.network.ApiClient
import app.network.ServerConfig
import org.json.JSONObject
import ra.AlertData
import ra.BannerData
import ra.HomeData
import ra.RefundData
import sa.AuthSession
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Repository that publishes user, dashboard and WebView js-call state to the UI layer.
 */
@Suppress("UNUSED_PARAMETER", "UNUSED_EXPRESSION")
object AppRepository {
    /** Java callers reach this object as `AppRepository.instance`. */
    @JvmField
    val instance: AppRepository = this


    /**
     * Dispatcher that the suspend wrappers switch to with withContext, so their network helpers
     * run off the caller's thread while the caller suspends until the helper returns.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Publishes user data events to the app.
     */
    private var userSubject: Subject<ConsentManager> = PublishSubject.create()

    /**
     * Replaced with a fresh subject by each showDynamicNotification call; fetchDynamicNotification
     * pushes into whichever instance is current when its response arrives.
     */
    private var dynamicNotificationSubject: Subject<DynamicNotification> = PublishSubject.create()

    /**
     * Publishes the shopping cart total for price-change banners.
     */
    private var priceSubject: Subject<String> = PublishSubject.create()

    /**
     * Emits true from handleNotificationFlag when a js-call payload yields a menu and push is
     * enabled; nothing in this object emits false on it.
     */
    private var flagSubject: Subject<Boolean> = PublishSubject.create()

    /**
     * Publishes whether the signed-in user is an online or filed user.
     */
    private var onlineUserSubject: Subject<Boolean> = PublishSubject.create()

    /**
     * Publishes the product name of the current tax type.
     */
    private var webNavigationSubject: Subject<String> = PublishSubject.create()

    /**
     * Publishes the partner logo URL.
     */
    private var podDashboardSubject: Subject<String> = PublishSubject.create()

    /**
     * handleJsCall pushes an empty string here near its end, so a payload that throws in an
     * earlier step skips this emission.
     */
    private var flowSubject: Subject<String> = PublishSubject.create()

    /**
     * Publishes refund and owe amounts.
     * - first value: true for an owed amount, false for a refund
     * - second value: formatted amount
     */
    private var refundStream: Subject<Pair<Boolean, String>> = PublishSubject.create()

    /**
     * Publishes the ordered list of home pod items used to render the dashboard.
     */
    private val homePodSubject: PublishSubject<ArrayList<HomeItem>> = PublishSubject.create()

    /**
     * Emits true from handleStatusCode when the e-file status is READY_TO_FILE or IN_PROGRESS and
     * the return status code is one of 1, 2, 3, 4, 6 or 7.
     */
    private val signInSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Emits true in the dashboard cases where no javascript call is published: online products,
     * linked users, settings with redirect enabled, or, in handleStatusCode, an e-file status
     * other than READY_TO_FILE and IN_PROGRESS.
     */
    private val cartSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Publishes javascript navigation calls for the WebView.
     */
    private val pageScriptSubject: PublishSubject<String> = PublishSubject.create()

    private val fileSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Signals an unauthorized response from the bundle status call.
     */
    private val saveSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Built here and rebuilt by each pod publisher that finds it null, so the !! dereferences that
     * follow those checks cannot hit null.
     */
    private var homePageBuilder: WelcomePodPresenter? = WelcomePodPresenter()

    /**
     * Set by initSessionData during init and recreated lazily by the pod builders; its
     * createSummary supplies the tenFortySummary of the type-9 tax summary pod.
     */
    private var dashboardState: TenFortyTextProvider? = null

    internal var settingsSubject: Subject<ApplicationSettings> = PublishSubject.create()

    /**
     * Loading indicator for repository view model.
     */
    internal var isLoading = MutableLiveData(false)

    /**
     * Kept only for callers through getSessionConfig and setSessionConfig; no method in this
     * object reads it.
     */
    private var sessionConfig: AuthSession? = null

    /**
     * Like the refund, prompt, banner, alert and sign-in LiveData below, this is returned as the
     * same mutable instance by its getter, and this object never sets a value on it, so any value
     * comes from holders of that instance.
     */
    private var homeDataLiveData = MutableLiveData<HomeData>()

    private var refundLiveData = MutableLiveData<RefundData>()

    private var promptLiveData = MutableLiveData<String>()

    private var bannerLiveData = MutableLiveData<BannerData>()

    private var alertLiveData = MutableLiveData<AlertData>()

    private var signInLiveData = MutableLiveData<Boolean>()

    /**
     * Last code stored by setPodCode and returned by getPodCode; it starts as the empty string.
     */
    private var podCode = ""

    /**
     * Set by applyPaymentCartCount on each js-call that reaches that step: the payload's
     * PaymentCartCount, or 0 when the key is absent. LiveData.setValue must be called on the main
     * thread.
     */
    private var cartCountLiveData = MutableLiveData<Int>()

    /**
     * Returned by isSessionChecked; it starts false.
     */
    private var sessionChecked = false

    /**
     * Set through setSpruceEnabled and read only by isSpruceFlowAvailable.
     */
    private var spruceFlowEnabled = false

    private var deviceInfoSent = false

    /**
     * Notification rules stored by setRules; countUnreadRules counts the entries whose isMsgRead
     * is false.
     */
    private var rules: List<Rules>? = null

    /**
     * Event parameters sent with the sign-in analytics event.
     */
    private val analyticsBundle = Bundle()

    /**
     * Product names by product code.
     */
    private var productNames = HashMap<ProductCode, Productname>()

    /**
     * Last RefundPodData cached by setRefundPodData, which the refund-pod subscription calls after
     * publishing the matching pod list.
     */
    private var refundPodData: RefundPodData? = null

    /**
     * Simple class name of this object, used as the tag for most log calls here and returned by
     * getLogTag.
     */
    private val logTag: String = AppRepository.javaClass.simpleName

    /**
     * Runs once, on first access to the object. It creates the tax summary provider and subscribes
     * to up to three upstream streams with io subscription and main-thread delivery, so every
     * onNext below runs on the main thread.
     */
    init {

        initSessionData()
        // User data update flow
        UserDataManager.getUserStoreSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ConsentManager>() {
                // Each user update is forwarded first, so subscribers of getUserSubjectStream see
                // it before the online-user flag and the rebuilt pod list that follow.
                override fun onNext(user: ConsentManager) {

                    userSubject.onNext(user)
                    // The status code is compared as text: a statusCode of 5 gives "5", which is
                    // in the 3 to 7 set and marks the user online even when isOnlineMode is false.
                    val s1 = user.statusCode.toString()

                    // Only the signed-in flow publishes the online-user flag; in the guest flow
                    // onlineUserSubject gets nothing from this handler.
                    if (FeatureFlags.isSignedInFlow) {
                        onlineUserSubject.onNext(user.isOnlineMode || s1 == "3" || s1 == "4" || s1 == "5" || s1 == "6" || s1 == "7" || AppConfig.isLoggedInUser)
                    }
                    // Refreshes e-file status and republishes the signed-in or guest pod list on
                    // every user update, whatever the login flag below says.
                    refreshPodsAndHome()

                    //To map the tenure data to FIREBASE on createaccount load.
                    if (HrbWebViewClient.loginSucceeded) {
                        AnalyticsHelper.logInfo(logTag, "user_tenure" + AppPreferences.isPriorYearClient)
                        if (AppPreferences.isPriorYearClient) {
                            // analyticsBundle is a shared field, so each sign-in overwrites the
                            // same user_tenure key in one bundle instead of building a new one.
                            analyticsBundle.putString("user_tenure", "PriorYearUser")
                            AnalyticsHelper.logInfo(logTag, "user_tenure" + analyticsBundle.getString("user_tenure"))
                        } else {
                            analyticsBundle.putString("user_tenure", "CurrentYearUser")
                            AnalyticsHelper.logInfo(logTag, "user_tenure" + analyticsBundle.getString("user_tenure"))
                        }
                        // The flag is cleared before the event is logged, so Completed_SignIn is
                        // sent once per time the flag is set, even when more user updates arrive
                        // afterwards.
                        HrbWebViewClient.loginSucceeded = false

                        // A null analytics instance skips the event silently; the login flag above
                        // is already cleared in that case too.
                        val analytics: FirebaseAnalytics? = AppConfig.getFirebaseAnalytics()
                        if (analytics != null)
                            analytics.logEvent("Completed_SignIn", analyticsBundle)

                    }
                }

                override fun onError(e: Throwable) {
                    // In RxJava an error ends the subscription, so after this handler runs, later
                    // user updates no longer reach userSubject or trigger pod rebuilds.
                    AnalyticsHelper.logError(
                        logTag,
                        "Exception in UserData observable in AppRepository=$e"
                    )
                }

                override fun onComplete() {
                }
            })

        UserDataManager.getStringSubject()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<String>() {
                override fun onNext(partnerUserLogoUrl: String) {

                    // With online features on, an empty logo URL is dropped and subscribers keep
                    // their last value; with them off, an empty string is published for every
                    // received URL.
                    if (FeatureFlags.isOnlineEnabled) {
                        if (partnerUserLogoUrl.isNotEmpty()) {
                            podDashboardSubject.onNext(partnerUserLogoUrl)
                        }
                    } else podDashboardSubject.onNext("")

                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })

        // Preview mode never subscribes to refund-pod updates, so the dashboard keeps the
        // placeholder refund pod from the regular home builders.
        if (!AppConfig.isPreviewMode) {
            EFileStatusRepository.getRefundPodSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<RefundPodData>() {
                    override fun onNext(refundPodDataUi: RefundPodData) {
                        // The same four filed statuses choose the layout and the status-transition
                        // notice: for E_FILE_ACCEPTED the pods come from publishRefundHomeAll and
                        // notifyStatusTransition runs, while for IN_PROGRESS only
                        // publishRefundHome runs.
                        val status = UserDataManager.getEFileStatus()
                        if (status == EFileStatus2.E_FILE_TRANSMITTED || status == EFileStatus2.E_FILE_ACCEPTED || status == EFileStatus2.E_FILE_REJECTED || status == EFileStatus2.PRINTED_FOR_FILING)
                            publishRefundHomeAll(refundPodDataUi)
                        else
                            publishRefundHome(refundPodDataUi)
                        if (status == EFileStatus2.E_FILE_TRANSMITTED || status == EFileStatus2.E_FILE_ACCEPTED || status == EFileStatus2.E_FILE_REJECTED || status == EFileStatus2.PRINTED_FOR_FILING) {
                            EFileStatusRepository.notifyStatusTransition()
                        }
                        // Cached after publishing, so getRefundPodData returns the data behind the
                        // pod list just sent.
                        setRefundPodData(refundPodDataUi)
                    }

                    override fun onComplete() {
                    }

                    // An error ends this subscription silently, and no further refund pods are
                    // published from this source.
                    override fun onError(e: Throwable) {
                    }
                })
        }

    }


    /**
     * Persists tax type and related product flags from the JS payload.
     */
    private fun applyTaxTypeJson(s1: String) {
        // handleJsCall has already parsed the same decoded text once, so a malformed payload never
        // reaches this step.
        val json = JSONObject(s1)
        // The drawer model is rebuilt from menuItems here, again in applyNavigationFlags and
        // applyPaymentCartCount, all from the same payload; the instance set last stays in
        // DrawerMenuModel.
        val menuModel = parseMenuItems(json)
        if (menuModel != null && !menuModel.isEmpty()) {
            DrawerMenuModel.setInstance(menuModel)
        } else {
            DrawerMenuModel.setInstance(null)
        }
        if (json.has("taxType")) {
            // The raw taxType string is mapped to a ProductCode for ConsentManager and also stored
            // unmapped under the taxType preference; handleJsCall later overwrites that preference
            // with DOV or AOL when the current product is one of those.
            val taxTypecode = TaxTypeMapper.fromTaxType(json.getString("taxType"))
            ConsentManager.setTaxType(taxTypecode)
            AppPreferences.putString("taxType", json.getString("taxType"))
            // TPR is only read when taxType is present, so a payload with TPR but no taxType
            // leaves the TPR setting unchanged.
            applyTprFlag(s1)
            AnalyticsTracker.sendProductSelected(
                TaxTypeMapper.fromTaxType(
                    json.getString(
                        "taxType"
                    )
                )
            )
            // The product is read back from ConsentManager after setTaxType, so the feature-flag
            // user gets the mapped code's str and not the raw payload string.
            LaunchDarklyManager.updateUserProduct(ConsentManager.getCurrentProduct().str)
        }
    }

    /**
     * Toggles navigation-related UI flags.
     */
    private fun applyNavigationFlags(s1: String) {
        val json = JSONObject(s1)
        val menuModel = parseMenuItems(json)
        if (menuModel != null && !menuModel.isEmpty()) {
            DrawerMenuModel.setInstance(menuModel)
        } else {
            DrawerMenuModel.setInstance(null)
        }
        // Absent keys reset both flags to false, unlike the upsell, GUID and PTS steps, which keep
        // earlier values when their key is missing.
        if (json.has("ShowHeaderRightNavIcons")) {
            ConsentManager.setShowHeaderRightNav(json.getBoolean("ShowHeaderRightNavIcons"))
        } else ConsentManager.setShowHeaderRightNav(false)
        if (json.has("ChatEnabled")) {
            ConsentManager.setChatEnabled(json.getBoolean("ChatEnabled"))
        } else ConsentManager.setChatEnabled(false)
    }

    /**
     * Parses optional payment cart count and refreshes cart-related LiveData.
     */
    private fun applyPaymentCartCount(s1: String) {
        val json = JSONObject(s1)
        val menuModel = parseMenuItems(json)
        if (menuModel != null && !menuModel.isEmpty()) {
            DrawerMenuModel.setInstance(menuModel)
        } else {
            DrawerMenuModel.setInstance(null)
        }
        if (json.has("PaymentCartCount")) {
            // An absent PaymentCartCount resets the count to 0; getInt throws on a non-numeric
            // value, which ends js-call handling before the later steps run.
            cartCountLiveData.setValue(json.getInt("PaymentCartCount"))
        } else cartCountLiveData.setValue(0)
    }

    /**
     * Applies upsell-visibility flags from JS.
     */
    private fun applyUpsellFlags(s1: String) {
        val json = JSONObject(s1)
        // Set only when present; a payload without the key keeps the value from an earlier
        // payload.
        if (json.has("ShowOnlineAssistUpsell")) {
            ConsentManager.setShowOnlineAssistUpsell(json.getBoolean("ShowOnlineAssistUpsell"))
        }
    }

    /**
     * Stores user GUID for analytics attribution.
     */
    private fun applyUserGuid(s1: String) {
        val json = JSONObject(s1)
        if (json.has("UserGUID")) {
            // The GUID is stored and sent to analytics for every payload that carries it,
            // including repeats of the same value.
            ConsentManager.setUserGuid(json.getString("UserGUID"))
            AnalyticsTracker.sendUserGuid(json.getString("UserGUID"))
        }
    }

    /**
     * Stores the Universal ID if present.
     */
    private fun applyUniversalId(s1: String) {
        val json = JSONObject(s1)
        if (json.has("UniversalId")) {
            ConsentManager.setUniversalId(json.getString("UniversalId"))
            // The value sent to analytics is read back from ConsentManager after the store, not
            // taken straight from the payload.
            AnalyticsTracker.saveHashedGuaId(ConsentManager.getUniversalId())
        }
    }

    /**
     * Persists backend PTS identifier if available.
     */
    private fun applyPtsId(s1: String) {
        val json = JSONObject(s1)
        if (json.has("PTSId")) {
            val ptsId = json.getString("PTSId")
            // An empty PTSId is skipped; a non-numeric one makes Integer.parseInt throw
            // NumberFormatException, which stops handleJsCall before the remaining steps.
            if (!ptsId.isNullOrEmpty()) {
                ConsentManager.setPtsId(Integer.parseInt(json.getString("PTSId")))
            }
        }
    }

    /**
     * Captures the persistent upsell flag.
     */
    private fun applyPersistentUpsell(s1: String) {
        val json = JSONObject(s1)
        if (json.has("ShowPersistentUpsell")) {
            ConsentManager.setShowPersistentUpsell(json.getBoolean("ShowPersistentUpsell"))
        }
    }

    /**
     * Tracks whether Spruce stand-alone onboarding is enabled.
     */
    private fun applySpruceFlag(s1: String) {
        val json = JSONObject(s1)
        // The value is read as a string and converted with toBoolean, so only "true" in any letter
        // case enables it; "yes" or "1" give false.
        if (json.has("AllowSpruceStandAloneFlow")) {
            ConsentManager.setSpruceStandAlone(
                json.getString("AllowSpruceStandAloneFlow").toBoolean()
            )
        }
    }

    /**
     * Toggles SM link visibility based on app flag.
     */
    private fun applySmLinkFlag(s1: String) {
        val json = JSONObject(s1)
        if (json.has("showSMLink")) {
            // Same string conversion as the Spruce flag: "True" gives true and any other text
            // gives false. handleJsCall later persists the result to the showSMLink preference.
            ConsentManager.setShowSmLink(json.getString("showSMLink").toBoolean())
        }
    }

    /**
     * Enables or disables the "create account" option.
     */
    private fun applyCreateAccount(s1: String) {
        val json = JSONObject(s1)
        if (json.has("showCreateAccount")) {
            // One payload value drives two stores with opposite sense: showCreateAccount true sets
            // the feature flag true and hideCreateAccount false, and the reverse for false.
            FeatureFlags.setCreateAccountFlag(json.getBoolean("showCreateAccount"))
            ConsentManager.setHideCreateAccount(json.getBoolean("showCreateAccount").not())
        }
    }

    /**
     * Applies refund/owe meter values and updates central refund store.
     */
    private fun applyRefundOweMeter(s1: String) {
        val json = JSONObject(s1)
        if (json.has("refundOweMeter")) {
            // getJSONObject throws when refundOweMeter is present but not an object. Parsing is
            // left to RefundOweStore, whose items emitRefundOweEvents reads later.
            val refundObject = json.getJSONObject("refundOweMeter")
            val store = RefundOweStore.getInstance()
            store.parseResponse(refundObject)
        }
    }

    /**
     * Emits refund/owe amounts for every stored item, depending on its label.
     */
    private fun emitRefundOweEvents() {
        val store = RefundOweStore.getInstance()
        val count = store.count
        // One pass over the store is made: the federal pass when any stored item is labelled
        // "FD", otherwise the non-federal pass. A null item throws at item!!.
        var hasFd = false
        for (index in 0 until count) {
            val item = store.getItemAt(index)
            if (item!!.label == "FD") hasFd = true
        }
        if (hasFd) emitFdRefundAmounts()
        else emitNonFdRefundAmounts()
    }

    /**
     * Emits refund and owe amounts of federal or owing items.
     */
    private fun emitFdRefundAmounts() {
        // Each matching item may emit twice, refund first and owe second. An FD item with a
        // refundAmount and an empty oweAmount emits one (false, refund) pair, while an owing item
        // with both set emits (false, refund) and then (true, owe).
        val store = RefundOweStore.getInstance()
        val totalCount = store.count
        for (index in 0 until totalCount) {
            if (store.getItemAt(index).label == "FD" || store.getItemAt(index).isOwing) {
                // Refund amount text
                if (!store.getItemAt(index)!!.refundAmount.isNullOrEmpty()) {
                    val f1 = AppConfig.formatAmount(store.getItemAt(index)!!.refundAmount, true)
                    refundStream.onNext(Pair(false, f1))
                }
                // Owe amount text
                if (!store.getItemAt(index)!!.oweAmount.isNullOrEmpty()) {
                    val rawAmount = store.getItemAt(index)!!.oweAmount
                    // The minus sign goes in front of the formatted text, so whatever formatAmount
                    // returns for the raw owe amount is shown with a leading "-".
                    val displayAmount = "-" + AppConfig.formatAmount(rawAmount, true)
                    refundStream.onNext(Pair(true, displayAmount))
                }
            }
        }
    }

    /**
     * Emits refund and owe amounts of owing items only.
     */
    private fun emitNonFdRefundAmounts() {
        // Only reached when no stored item is labelled FD, so the label test in the loop never
        // matches and every emission depends on isOwing: a non-owing item emits nothing, and an
        // owing one emits its amounts as in the federal pass.
        val store = RefundOweStore.getInstance()
        val totalCount = store.count
        for (index in 0 until totalCount) {
            if (store.getItemAt(index).label == "FD" || store.getItemAt(index).isOwing) {
                // Refund amount text
                if (!store.getItemAt(index)!!.refundAmount.isNullOrEmpty()) {
                    if (store.getItemAt(index)!!.isOwing) {
                        val f1 = AppConfig.formatAmount(store.getItemAt(index)!!.refundAmount, true)
                        refundStream.onNext(Pair(false, f1))
                    }
                }
                // Owe amount text
                if (!store.getItemAt(index)!!.oweAmount.isNullOrEmpty()) {
                    if (store.getItemAt(index)!!.isOwing) {
                        val rawAmount = store.getItemAt(index)!!.oweAmount
                        val displayAmount = "-" + AppConfig.formatAmount(rawAmount, true)
                        refundStream.onNext(Pair(true, displayAmount))
                    }
                }
            }
        }
    }

    fun sendDeviceInfo() {
        // Delegates to UserDataManager; sendDeviceInfoIfNeeded calls this after its preference and
        // token checks pass.
        UserDataManager.sendDeviceInfo()
    }

    /**
     * Builds the device info XML sent to the backend.
     */
    private fun buildDeviceInfo(eventName: String): String {
        // Version name 1.2 with version code 34 gives "ANDROID v1.2.34"; the suffix below is
        // appended when isAmazonDevice is true.
        val appName =
            "ANDROID v" + MobileApplication.getVersionName() + "." + MobileApplication.getVersionCode()

        // The rooted state comes from a stored preference, so it reflects whatever was recorded
        // earlier, not a check made here.
        val rootedDetectedValue = AppPreferences.getBoolean(
            "rootedDevice", false
        )

        val sbInfoText = StringBuilder()
        sbInfoText.append("<DEVICEINFO")

        var appNameFinal = appName
        if (MobileApplication.isAmazonDevice()) {
            appNameFinal += " Amazon"
        }
        appendXmlAttribute(sbInfoText, "UDID", MobileApplication.getDeviceAndroidId())
        // TYPE example: with the rooted preference set, model M and release 14 give "Rooted|M :
        // 14"; without it, the value is "M : 14".
        appendXmlAttribute(
            sbInfoText, "TYPE", (if (rootedDetectedValue) "Rooted|" else "")
                    + Build.MODEL + " : " + Build.VERSION.RELEASE
        )

        // A missing push token still writes the attribute, as DEVICETOKEN="".
        appendXmlAttribute(sbInfoText, "DEVICETOKEN", AppPreferences.getString("pushToken", ""))
        appendXmlAttribute(sbInfoText, "AppStoreType", "AndroidMarketplace")
        appendXmlAttribute(sbInfoText, "AppName", appNameFinal)
        appendXmlAttribute(sbInfoText, "Event", eventName)

        // The result is one self-closing element, such as <DEVICEINFO UDID="…" TYPE="…" …
        // Event="Launch" />, with the attributes in the order appended above.
        sbInfoText.append(" />")
        // Logged through the error channel under a fixed tag rather than logTag, so the whole
        // element is written to the error log each time it is built.
        AnalyticsHelper.logError("HrbTaxPrep", "DEVICE INFO:$sbInfoText")
        return sbInfoText.toString()
    }

    fun updateProductNames(productInfoList: ProductInfoList?) {
        // A null list leaves the stored names untouched; entries are only added or overwritten,
        // never removed, so names from earlier lists remain.
        if (productInfoList == null) {
            return
        }
        val productNamesList = productInfoList.productnames
        for (productname in productNamesList) {
            // Both the OTP product and the self-employed code are keyed by whatever TaxTypeMapper
            // returns for the raw product, each with the same fixed self-employed Productname.
            if (productname.product == "OTP" || productname.product == ProductCode.SELF_EMPLOYED.str) {
                productNames[TaxTypeMapper.fromTaxType(productname.product)] =
                    Productname("SELF-EMPLOYED", ProductCode.SELF_EMPLOYED.str)
                continue
            }
            // Products that map to NOT_SELECTED_YET are stored as Productname("",
            // NOT_SELECTED_YET.str) instead of the received entry; when several raw products map
            // to one code, the last one in the list wins.
            if (TaxTypeMapper.fromTaxType(productname.product) == ProductCode.NOT_SELECTED_YET) {
                productNames[TaxTypeMapper.fromTaxType(productname.product)] =
                    Productname("", ProductCode.NOT_SELECTED_YET.str)
            } else productNames[TaxTypeMapper.fromTaxType(productname.product)] = productname
        }
    }

    /**
     * Returns the product name for a tax type, or an empty string.
     */
    fun getProductName(taxType: ProductCode): String {
        // Returns "" both when no entry exists for the code and when the entry's content is null,
        // so callers cannot tell the two apart; handleJsCall publishes this value on
        // webNavigationSubject.
        var content = ""
        val productname: Productname? = productNames[taxType]
        if (productname != null) {
            val str: String? = productname.content
            if (str != null) {
                content = str
            }
        }
        return content
    }

    /**
     * Reads and persists the TPR flag if present in JS.
     */
    private fun applyTprFlag(s1: String) {
        val json = JSONObject(s1)
        // The has check guards applyTprValue, whose getString throws JSONException on a missing
        // TPR key.
        if (json.has("TPR")) {
            applyTprValue(s1)
        }
    }

    /**
     * Adds the file menu banner pod when eligible.
     */
    private fun addRefundPromoPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        // Adds at most one type-6 banner, whichever of the two conditions holds.
        if (isRecommendedPod || canShowDashboardTaxPod) {
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = FileMenuBannerFactory.banners))
        }
        return items
    }

    /**
     * Adds the rate-app pod when it should be visible.
     */
    private fun addFiledRateDataPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        val currentStatus = UserDataManager.getEFileStatus()
        val isAccepted = (currentStatus == EFileStatus2.E_FILE_ACCEPTED)
        val isRejected = (currentStatus == EFileStatus2.E_FILE_REJECTED)
        val isPrintedFiling = (currentStatus == EFileStatus2.PRINTED_FOR_FILING)
        var ratePodAdded = false
        // Either branch adds the same type-8 pod, so the result is one rate pod whenever
        // shouldShowRateApp is true, whatever the e-file status; the status only decides which
        // branch adds it.
        if (shouldShowRateApp && (isAccepted || isRejected || isPrintedFiling)) {
            ratePodAdded = true
            items.add(HomeItem(type = 8, refundPodData = null, podUiModel = null))
        }
        if (shouldShowRateApp && !ratePodAdded) {
            items.add(HomeItem(type = 8, refundPodData = null, podUiModel = null))
        }
        return items
    }

    /**
     * Adds the support pod for logged-in users.
     */
    private fun handlePageNavigation(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        // Same rule as addSupportPod: one type-15 pod when isSupportPodEnabled, which needs both
        // the signed-in flow and a logged-in user.
        if (isSupportPodEnabled) {
            items.add(HomeItem(type = 15, refundPodData = null, podUiModel = null))
        }
        return items
    }

    /**
     * Adds the support pod for logged-in users.
     */
    private fun addSupportPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        if (isSupportPodEnabled) {
            items.add(HomeItem(type = 15, refundPodData = null, podUiModel = null))
        }
        return items
    }

    /**
     * Adds the tax summary pod and, for offline filing, the pod that follows it.
     */
    private fun addOnlinePods(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        if (dashboardState == null) {
            dashboardState = TenFortyTextProvider()
        }
        // The summary is created before the feature check, so createSummary runs even when no
        // type-9 pod is added.
        val summary = dashboardState!!.createSummary()
        if (homeTaxDataEnabled) {
            items.add(HomeItem(type = 9, refundPodData = null, podUiModel = null, tenFortySummary = summary))
            // Type 10 follows type 9 here only with offline filing. publishRefundHomeAll adds its
            // own type 10 earlier only when homeTaxDataEnabled is false, so the two cannot both
            // appear while the state holds still.
            if (isOfflineFiling) {
                items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
            }
        }
        return items
    }

    private fun addPersonalPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        // Type 14 needs the signed-in flow and a ConsentManager flag value whose text converts to
        // true.
        if (isPersonalPodAvailable) items.add(HomeItem(type = 14, refundPodData = null, podUiModel = null))
        return items
    }

    /**
     * Adds LendingTree promo title card if successful account status is present.
     */
    private fun addStatusPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        // Type 4 needs the signed-in flow and a create-account status equal to "Success" in any
        // letter case.
        if (isSuccessfulStatus())
            items.add(HomeItem(type = 4, refundPodData = null, podUiModel = null, lendingTreeModel = LendingTreeTitleProvider.getLendingTreeTitle()))
        return items
    }

    private fun addPaymentPod(items: ArrayList<HomeItem>): ArrayList<HomeItem> {
        // Uses the same isPersonalPodAvailable rule as addPersonalPod and adds the same type-14
        // pod. In publishRefundHomeAll's guest branch the rule's signed-in check is false, so
        // nothing is added there.
        if (isPersonalPodAvailable) {
            items.add(HomeItem(type = 14, refundPodData = null, podUiModel = null))
        }
        return items
    }

    /**
     * Adds tax summary pod when data feature is enabled.
     */
    private fun addTaxDataPod(items: ArrayList<HomeItem>) {
        // Unlike the other add helpers this returns nothing, but it changes the list in place just
        // as they do.
        if (dashboardState == null) {
            dashboardState = TenFortyTextProvider()
        }
        if (homeTaxDataEnabled) {
            items.add(HomeItem(type = 9, refundPodData = null, podUiModel = null, tenFortySummary = dashboardState!!.createSummary()))
        }
    }

    /**
     * Sends the device info once the backend asked for it and a session token exists.
     */
    private fun sendDeviceInfoIfNeeded() {
        // Both must hold: the backend-request preference is set and a session token is present.
        // clearPrefs resets the preference, so after a reset nothing is sent until the flag is set
        // again.
        if (AppPreferences.getBoolean("is_send_device_info_call_received", false)) {
            if (AccountConfig.getSessionAuthToken() != null) {
                sendDeviceInfo()
            }
        }
    }

    /**
     * Appends an XML attribute to a string builder.
     */
    private fun appendXmlAttribute(sb: StringBuilder, name: String?, value: String?) {
        // With name UDID and value abc this appends ` UDID="abc"`; a null value gives ` UDID=""`,
        // and a null name appends the text null through StringBuilder.
        sb.append(" ")
        sb.append(name)
        sb.append("=\"")
        if (value != null) {
            sb.append(value)
        }
        sb.append("\"")
    }

    /**
     * Signals notification handling once a menu has been received.
     */
    private fun handleNotificationFlag(s1: String) {
        // Only payloads that yield a menu qualify, since parseMenuItems returns null when
        // menuItems is missing.
        if (parseMenuItems(JSONObject(s1)) != null) {
            if (FeatureFlags.isPushEnabled) {
                flagSubject.onNext(true)
                if (FeatureFlags.isOnlineEnabled) {
                    // The notification cache is initialized only when online features are also on;
                    // flagSubject fires either way once push is enabled.
                    NotificationCache.getInstance().initialize()
                }
            }
        }
    }

    /**
     * Publishes a fixed cart total when the animation preference is enabled.
     */
    private fun applyAnimationPreference() {
        // Runs only for payloads without ShowPriceChange: with the animation preference on, the
        // fixed total "119.99" goes to priceSubject; otherwise nothing is sent.
        if (!AppPreferences.getBoolean("prefEnableAnimation", false)) return
        else priceSubject.onNext("119.99")
    }

    /**
     * Triggers cart refresh with price-change data.
     */
    private fun applyPriceChange(s1: String) {
        handlePriceChange(s1)
    }

    private fun refreshSessionFlags() {

        // Signed-in users: compute online-user visibility from status codes
        if (FeatureFlags.isSignedInFlow) {
            // Same rule as the user-update handler in init, but read from ConsentManager after the
            // js-call payload was applied, so new status codes from the payload count.
            val statusCode = ConsentManager.statusCode.toString()
            onlineUserSubject.onNext(ConsentManager.isOnlineMode || statusCode == "3" || statusCode == "4" || statusCode == "5" || statusCode == "6" || statusCode == "7" || AppConfig.isLoggedInUser)
        }
        // Runs in both the guest and signed-in flows, after the optional online-user publish.
        EFileStatusRepository.notifyStatusTransition()
    }

    private fun refreshIfEnabled() {
        // Refund and owe amounts are re-emitted only in the signed-in flow.
        if (FeatureFlags.isSignedInFlow) {
            refreshCartIfNeeded()
        }
    }

    /**
     * Emits refund/owe amounts when the refund store has content.
     */
    private fun refreshCartIfNeeded() {
        val store = RefundOweStore.getInstance()
        // The store's string form is the emptiness test: only an empty string skips emission.
        if (store.toString().isNotEmpty()) {
            emitRefundOweEvents()
        }
    }

    /**
     * Clears the pending flow action after consuming a JS-call payload.
     */
    private fun clearPendingAction() {
        flowSubject.onNext("")
    }

    /**
     * Emits the WebView navigation target for the current interview progress.
     */
    private fun navigateToHomeUrl() {
        val status = UserDataManager.getFedInterviewProgress()
        // Only IN_PROGRESS and COMPLETED lead to a navigation call; NOT_STARTED and any other
        // progress value publish nothing.
        if (status == FedInterviewProgress.IN_PROGRESS) {
            pageScriptSubject.onNext("javascript:PageActions.NavigateUrl('../interview/FederalHomePage.hrbx');")
        } else if (status == FedInterviewProgress.COMPLETED) {
            val eFileStatus = UserDataManager.getEFileStatus()
            if (eFileStatus == EFileStatus2.E_FILE_STARTED) {
                pageScriptSubject.onNext("javascript:PageActions.NavigateUrl('../interview/PageNotAvailable.hrbx');")
            } else {
                val productInfoFil = ConsentManager.getSelectedItems()
                // The second selected item, at index 1, is used. With a federal entry and a second
                // entry whose path is p, the target is the prepare-state URL plus the encoded p;
                // with one item or fewer, or an empty path, the target is the federal home page.
                if (productInfoFil.size > 1) {
                    if (!productInfoFil[1].filePath.isNullOrEmpty()) {
                        val toPage =
                            UrlProvider.getPrepareStateUrl() + AppPreferences.encodeForUrl(
                                productInfoFil[1].filePath
                            )
                        pageScriptSubject.onNext("javascript:PageActions.NavigateUrl('$toPage');")
                    } else
                        pageScriptSubject.onNext("javascript:PageActions.NavigateUrl('../interview/FederalHomePage.hrbx');")
                } else
                    pageScriptSubject.onNext("javascript:PageActions.NavigateUrl('../interview/FederalHomePage.hrbx');")
            }
        }
    }

    private fun applyTprValue(tprVisibility: String) {
        val json = JSONObject(tprVisibility)
        if (json.getString("TPR") != null) {
            // Converted with toBoolean, so "TRUE" enables TPR and any text other than "true" in
            // some letter case disables it.
            ConsentManager.setTprEnabled(json.getString("TPR").toBoolean())
        }
    }

    private fun handlePriceChange(s1: String) {
        val json = JSONObject(s1)
        // handleJsCall only takes this path after checking the key, so getString finds it.
        // ShowPriceChange "TRUE" with ShoppingCartTotal "59.00" publishes "59.00"; "false" or an
        // empty total publishes nothing.
        val priceChange = json.getString("ShowPriceChange")
        if (priceChange.equals("True", ignoreCase = true)) {
            if (json.has("ShoppingCartTotal")) {
                val cartTotal = json.getString("ShoppingCartTotal")
                if (!cartTotal.isNullOrEmpty()) priceSubject.onNext(json.getString("ShoppingCartTotal"))
            }
        }
    }

    /**
     * Extracts the TCOAUTH token from a cookie string and stores it.
     */
    fun extractAuthCookie(cookies: String): String {
        // For "a=1; TCOAUTH=abc; b=2" the matching part is " TCOAUTH=abc" and "abc" is kept. All
        // the text after the first "=" is kept. A matching part without "=" throws
        // IndexOutOfBoundsException.
        val parts = Regex(";").split(cookies, 0)
        var token = ""
        for (part in parts) {
            if (part.contains("TCOAUTH")) {
                token = Regex("=").split(part, 2)[1]
                break
            }
        }
        // When no part contains TCOAUTH, the empty token is stored and returned, replacing any
        // earlier token. The match is a substring test, so any part whose text contains TCOAUTH is
        // taken.
        AccountConfig.setSessionAuthToken(token)
        return token
    }

    fun isChatEnabled(): Boolean {
        // Chat needs both the online feature and the chat flag, which applyNavigationFlags sets to
        // false for payloads without ChatEnabled.
        return FeatureFlags.isOnlineEnabled && ConsentManager.isChatFlag()
    }

    suspend fun fetchServiceResponse(): ServiceResponse {
        // There is no try here, so network and HTTP errors propagate to the caller, unlike the
        // string fetches below, which report them and return an empty string.
        return ApiClient.getTaxClient().create(APIInterface::class.java).getServiceResponse()
    }

    suspend fun fetchSFPreChatUserData(): String {
        var constructedUrl = ""
        try {
            val api = ApiClient.getTaxClient().create(APIInterface::class.java)
            // The response body is read whole into a string; any failure, including building the
            // client, is reported and leaves the empty string as the result.
            constructedUrl = api.getSfPreChatUserData().string()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return constructedUrl
    }

    suspend fun fetchShowInterstitialPage(): String {
        var resultText = ""
        try {
            val api = ApiClient.getTaxClient().create(APIInterface::class.java)
            resultText = api.getShowInterstitialPage().string()
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return resultText
    }

    suspend fun fetchTISWFASBundleStatus(): String {
        var resultText = ""
        try {
            val api = ApiClient.getTaxClient().create(APIInterface::class.java)
            resultText = api.getTisWfasBundleStatus().string()
        } catch (e: Exception) {
            ErrorReporter.report(e)
            // A 401 or 403 emits true on saveSubject, which is also exposed as refreshFlow; other
            // HTTP codes and non-HTTP errors are only reported. Either way the empty string is
            // returned.
            if (e is HttpException) {
                if (e.code() == 401 || e.code() == 403) {
                    saveSubject.onNext(true)
                }
            }
        }
        return resultText
    }

    fun isSessionChecked(): Boolean {
        return sessionChecked
    }

    fun isSessionAlive(): Boolean {
        // With the default 1800 seconds the limit is 1,800,000 ms. A token stored 2,000,000 ms ago
        // returns false at once; one stored 600,000 ms ago starts a status request and returns
        // true.
        val currentTime = System.currentTimeMillis()
        val tokenTime = AccountConfig.getTokenTime()

        // No token stored yet
        if (tokenTime <= 0L) return true

        // Read timeout from app settings (default 30 minutes)
        val timeoutSeconds = AppPreferences.getInt("prefAppTimeout", 1800)
        val timeoutMillis = timeoutSeconds * 1000

        val sessionAge = currentTime - tokenTime
        AnalyticsHelper.logError(logTag, "session length=$sessionAge")

        // Session already expired locally
        if (sessionAge > timeoutMillis) {
            return false
        } else {
            // The true returned below does not wait for, or depend on, the result of this request.
            val api = ApiClient.getTaxClient().create(APIInterface::class.java)
            api.getSessionStatus()
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.computation())
                .subscribe(object : DisposableObserver<Any>() {
                    override fun onNext(response: Any) {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        }

        return true
    }

    private fun initSessionData() {
        // Called from init before any subscription, so the pod builders find a summary provider on
        // their first run.
        dashboardState = TenFortyTextProvider()
    }

    suspend fun storeDeviceInfo() {
        // The event name is fixed to Launch and the session token is read at this moment, so a
        // token set later is not in this request.
        val storeDeviceInfoData = StoreDeviceInfoData(
            AccountConfig.getSessionAuthToken(), buildDeviceInfo("Launch"),
            "AndroidMarketplace"
        )
        val storeDeviceInfoService = ApiClient.getApiService()
        try {
            // Exceptions from the IO block are caught and reported, so callers resume normally
            // whether or not the store succeeded.
            withContext(ioDispatcher) {
                storeDeviceInfoCoroutine(storeDeviceInfoService, storeDeviceInfoData)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun setDeviceInfoSent(deviceInfoSent: Boolean) {
        this.deviceInfoSent = deviceInfoSent
    }

    fun setSpruceEnabled(enable: Boolean) {
        spruceFlowEnabled = enable
    }

    fun getWebNavigationSubject(): Subject<String> {
        return webNavigationSubject
    }

    suspend fun getBlockCareId() {
        val apiService = ApiClient.getApiService()
        try {
            withContext(ioDispatcher) {
                getBlockCareIdCoroutine(apiService)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun getSessionConfig(): AuthSession? {
        return sessionConfig
    }

    fun setSessionConfig(sessionConfig: AuthSession?) {
        this.sessionConfig = sessionConfig
    }

    fun getFlowSubject(): Subject<String> {
        return flowSubject
    }

    fun getPaymentStatus(): Triple<Boolean, String, String> {
        // A new PaymentStatusProvider is created on each call, so no status is cached here.
        return PaymentStatusProvider().getStatus()
    }

    fun getAlertLiveData(): MutableLiveData<AlertData> {
        return alertLiveData
    }

    fun getRefundLiveData(): MutableLiveData<RefundData> {
        return refundLiveData
    }

    fun getPromptLiveData(): MutableLiveData<String> {
        return promptLiveData
    }

    fun getBannerLiveData(): MutableLiveData<BannerData> {
        return bannerLiveData
    }

    fun getPodCode(): String {
        return podCode
    }

    fun getPodDashboardSubject(): Subject<String> {
        return podDashboardSubject
    }

    fun getHomeDataLiveData(): MutableLiveData<HomeData> {
        return homeDataLiveData
    }

    fun getUserSubjectStream(): Subject<ConsentManager> {
        return userSubject
    }

    /**
     * Refreshes e-file status and rebuilds the home pods.
     */
    fun refreshPodsAndHome() {
        // The e-file refresh runs before the rebuild; the pod conditions then read e-file status
        // through UserDataManager.
        EFileStatusRepository.refresh()
        refreshHome()
    }

    fun getHomePodListSubject(): PublishSubject<ArrayList<HomeItem>> {
        return homePodSubject
    }

    private fun ensureStatusReady(): Boolean {
        // Returns true only for status code 6. Any other code calls checkRefreshStatus and returns
        // false, so homeTaxDataEnabled stays false for users with a PTS id until the code becomes
        // 6.
        if (ConsentManager.statusCode == Integer.parseInt("6")) return true
        else checkRefreshStatus()
        return false
    }

    private fun checkRefreshStatus() {
        val status = UserDataManager.getEFileStatus()
        // Filed statuses, E_FILE_STATUS_READY or status code 6 lead to refreshFiledStatus; any
        // other status does nothing.
        if (status == EFileStatus2.E_FILE_TRANSMITTED || status == EFileStatus2.E_FILE_STATUS_READY || status == EFileStatus2.E_FILE_ACCEPTED
            || status == EFileStatus2.E_FILE_REJECTED || status == EFileStatus2.PRINTED_FOR_FILING
            || ConsentManager.statusCode == Integer.parseInt("6")
        ) {
            refreshFiledStatus()
        }
    }

    private fun refreshFiledStatus(): Boolean {
        return true
    }

    fun getRules(): List<Rules>? {
        return rules
    }

    fun setRules(rules: List<Rules>?) {
        this.rules = rules
    }

    fun refreshHome() {
        // The signed-in flag picks the builder: publishHomePageData for signed-in users,
        // publishGuestHome otherwise. Both end by emitting one complete list on homePodSubject.
        if (FeatureFlags.isSignedInFlow) {
            publishHomePageData()
        } else {
            publishGuestHome()
        }
    }

    fun setPodCode(type: String) {
        podCode = type
    }

    fun getDashboardUrl(): String {
        val lendingTreeUrl = UserDataManager.getLendingTreeUrl()
        // A stored non-empty URL wins; otherwise ErrorReporter.isStaging chooses between the
        // staging and production dashboard addresses.
        if (!lendingTreeUrl.isNullOrEmpty())
            return UserDataManager.getLendingTreeUrl()
        else {
            if (ErrorReporter.isStaging())
                return "https://myblock.staging.lendingtree.com/dashboard"
            return "https://myblock.lendingtree.com/dashboard"
        }
    }

    fun getPageScriptSubject(): PublishSubject<String> {
        return pageScriptSubject
    }

    fun fetchApplicationSettings() {
        // The reference starts with a null element and is handed to the mobile-config observer,
        // which runs on the main thread.
        val applicationSettings = Ref.ObjectRef<ApplicationSettings?>()
        val apisettingsfetch = ApiClient.getTaxClient().create(APIInterface::class.java)
        // the mobile config's observer keeps the settings (TaxPrepMobileObjects) and passes them on to settingsSubject
        apisettingsfetch.getMobileConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(GetMobileConfigObserver(applicationSettings))
    }

    /**
     * Builds the home pods for guest users.
     */
    fun publishGuestHome() {
        // Order: header 0, promo 16, support 15, tax summary 9, personal 14, placeholder refund
        // 12, status 4, banner 6, rate 8. When the signed-in flag is false, as refreshHome
        // ensures, pods 15, 14, 4 and 6 are never added because their conditions need that flag.
        if (homePageBuilder == null) {
            homePageBuilder = WelcomePodPresenter()
        }
        if (dashboardState == null) {
            dashboardState = TenFortyTextProvider()
        }
        val header = homePageBuilder!!.getDefaultState()
        val items = ArrayList<HomeItem>()
        // The guest header uses getDefaultState instead of the signed-in state.
        items.add(HomeItem(type = 0, refundPodData = null, podUiModel = header))
        // Unlike the signed-in builders, this promo pod needs only isSpecialPodEligible, with no
        // remote flag check.
        if (isSpecialPodEligible) {
            val promo = PageHeaderFactory.createHeader()
            items.add(HomeItem(type = 16, refundPodData = null, podUiModel = null, promoInfo = promo))
        }
        if (isSupportPodEnabled) {
            items.add(HomeItem(type = 15, refundPodData = null, podUiModel = null))
        }
        if (homeTaxDataEnabled) {
            items.add(HomeItem(type = 9, refundPodData = null, podUiModel = null, tenFortySummary = dashboardState!!.createSummary()))
        }
        if (isPersonalPodAvailable) {
            items.add(HomeItem(type = 14, refundPodData = null, podUiModel = null))
        }
        // Every guest list carries the fixed sign-in placeholder as pod 12, never real refund
        // data.
        val refund = buildRefundPodData()
        items.add(HomeItem(type = 12, refundPodData = refund, podUiModel = null))
        if (isSuccessfulStatus()) {
            val lendingTree = LendingTreeTitleProvider.getLendingTreeTitle()
            items.add(HomeItem(type = 4, refundPodData = null, podUiModel = null, lendingTreeModel = lendingTree))
        }
        if (isRecommendedPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        } else if (canShowDashboardTaxPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        }
        if (shouldShowRateApp) {
            items.add(HomeItem(type = 8, refundPodData = null, podUiModel = null))
        }
        homePodSubject.onNext(items)
    }


    fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return isLoading
    }

    fun getSettingsSubjectStream(): Subject<ApplicationSettings> {
        return settingsSubject
    }

    fun getPaymentCartCountLiveData(): MutableLiveData<Int> {
        return cartCountLiveData
    }

    fun clearPrefs() {
        // Resets session-scoped preferences to their defaults, writing PartnerImageUrl as null.
        AppPreferences.putString("PartnerImageUrl", null)
        AppPreferences.putString("currently_displayed_toastmsg_id", "")
        AppPreferences.putInt("ocr_upload_count", 0)
        AppPreferences.putBoolean("prefToggleCart", false)
        AppPreferences.putString("HasATP", "false")
        AppPreferences.putBoolean("prefEnableAnimation", false)
        AppPreferences.putBoolean("is_send_device_info_call_received", false)
        AppPreferences.putBoolean("is_store_device_info_and_block_care_id_invoked", false)
        // app_access_count is the one value that grows: each call adds 1, so 4 becomes 5, and the
        // per-session rotation flag is then cleared so it can be set again.
        var rotationResetCount = AppPreferences.getInt("app_access_count", 0)
        AppPreferences.putInt("app_access_count", rotationResetCount + 1)
        AppPreferences.putBoolean("is_rotation_count_updated_for_this_session_dov", false)
        AppPreferences.putBoolean("prefToggle1040PDFPod", false)
        AppPreferences.putBoolean("prefIsFileAnExtensionSecondScreenShown", false)

    }

    fun getSignInLiveData(): MutableLiveData<Boolean> {
        return signInLiveData
    }

    suspend fun sendTransactionTaskId(taskId: String) {
        val apiService = ApiClient.getApiService()
        // The reference starts with a fixed failure message and is passed to the helper inside the
        // IO block.
        val txoError = Ref.ObjectRef<String>().apply { element = "Txo api failed with error" }
        try {
            withContext(ioDispatcher) {
                // An unsuccessful response is logged and leads the page to the failure screen.
                sendTransactionTaskIdCoroutine(apiService, taskId, txoError)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
    }

    fun getRefundPodData(): RefundPodData? {
        return refundPodData
    }

    fun getSignInSubject(): PublishSubject<Boolean> {
        return signInSubject
    }

    fun getFlagSubject(): Subject<Boolean> {
        return flagSubject
    }

    fun getSaveSubject(): PublishSubject<Boolean> {
        return saveSubject
    }

    fun getFileSubject(): PublishSubject<Boolean> {
        return fileSubject
    }

    fun getCartSubject(): PublishSubject<Boolean> {
        return cartSubject
    }

    suspend fun authorizeToken(): Boolean {
        // BooleanRef starts false, so an exception, or a helper that never sets it, gives false.
        val isAuthorized = Ref.BooleanRef()
        // An absent refresh token is passed on as the empty string.
        val refreshToken = AppPreferences.getString("refresh-token", "")
        val apiService = ApiClient.getApiService()
        try {
            withContext(ioDispatcher) {
                authorizeTokenCoroutine(apiService, refreshToken, isAuthorized)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return isAuthorized.element
    }

    fun getPriceSubject(): Subject<String> {
        return priceSubject
    }

    fun getLogTag(): String {
        return logTag
    }

    suspend fun createPeekToken(): String {
        // Starts empty, so a failed request returns "" instead of throwing.
        val token = Ref.ObjectRef<String>().apply { element = "" }
        val apiService = ApiClient.getApiService()
        try {
            withContext(ioDispatcher) {
                createPeekTokenCoroutine(apiService, token)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return token.element
    }

    val refreshFlow: PublishSubject<Boolean>
        get() = saveSubject

    suspend fun createRefreshToken(isRetry: Boolean = false): String {
        // As with createPeekToken, a failure is reported and the empty string is returned.
        val token = Ref.ObjectRef<String>().apply { element = "" }
        val apiService = ApiClient.getApiService()
        try {
            withContext(ioDispatcher) {
                createRefreshTokenCoroutine(apiService, token)
            }
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        return token.element
    }

    fun countUnreadRules(): Int {
        var unreadCount = 0
        // Null or empty rules give 0; three rules with isMsgRead false, true and false give 2.
        if (rules != null && rules!!.isNotEmpty()) {
            for (itemRules in rules!!) {
                if (!itemRules.isMsgRead) {
                    unreadCount += 1
                }
            }
        }
        return unreadCount
    }

    /**
     * Returns true if e-file indicates return is submitted for a non-online user.
     */
    val isReturnFinalized: Boolean
        get() {
            val eFileStatus = UserDataManager.getEFileStatus()
            // Needs online features on, one of the four filed statuses and offline mode in
            // ConsentManager; isFilingIncomplete tests the opposite status set and adds a past-due
            // check.
            val isEfiled =
                (eFileStatus == EFileStatus2.E_FILE_TRANSMITTED || eFileStatus == EFileStatus2.E_FILE_ACCEPTED || eFileStatus == EFileStatus2.E_FILE_REJECTED || eFileStatus == EFileStatus2.PRINTED_FOR_FILING)
            return FeatureFlags.isOnlineEnabled && isEfiled && !ConsentManager.isOnlineMode
        }

    /**
     * Returns true if the return has been filed.
     */
    private val isReturnFiled: Boolean
        get() {
            // Online-mode users are judged by ConsentManager's file status over three statuses;
            // others are judged by UserDataManager's status, where E_FILE_STATUS_READY and
            // PRINTED_FOR_FILING also count as filed.
            if (ConsentManager.isOnlineMode) {
                val status = ConsentManager.getFileStatus()
                return status == EFileStatus2.E_FILE_TRANSMITTED || status == EFileStatus2.E_FILE_ACCEPTED || status == EFileStatus2.E_FILE_REJECTED
            } else {
                val eFileStatus = UserDataManager.getEFileStatus()
                return eFileStatus == EFileStatus2.E_FILE_TRANSMITTED || eFileStatus == EFileStatus2.E_FILE_STATUS_READY || eFileStatus == EFileStatus2.E_FILE_ACCEPTED || eFileStatus == EFileStatus2.E_FILE_REJECTED || eFileStatus == EFileStatus2.PRINTED_FOR_FILING
            }

        }

    /**
     * Returns the dynamic URL to open a given POD code in the WebView.
     */
    fun getPodUrlForCode(tappedPodCode: String): String? {
        // FD in any letter case, such as "fd", goes to the federal dashboard call, which is null
        // for a TFM filer whose interview has not started; every other code gets a state pod call.
        return if (tappedPodCode.equals("FD", ignoreCase = true)) {
            getDashboardNavigationUrl()
        } else {
            getPodUrl(tappedPodCode)
        }
    }

    fun isFilingIncomplete(): Boolean {
        val eFileStatus = UserDataManager.getEFileStatus()
        val isNotEfiled =
            (eFileStatus != EFileStatus2.E_FILE_TRANSMITTED && eFileStatus != EFileStatus2.E_FILE_ACCEPTED && eFileStatus != EFileStatus2.E_FILE_REJECTED && eFileStatus != EFileStatus2.PRINTED_FOR_FILING)
        // True only when online features are on, the status is none of the four filed ones, and
        // the user is neither in online mode nor past due.
        return FeatureFlags.isOnlineEnabled && isNotEfiled && !ConsentManager.isOnlineMode && !ConsentManager.isPastDue()
    }

    fun isSpruceFlowAvailable(): Boolean {
        // Needs setSpruceEnabled(true) and the online feature, plus the same offline, not-past-due
        // user as isFilingIncomplete, but no e-file status check.
        if (FeatureFlags.isOnlineEnabled && spruceFlowEnabled) {
            if (!ConsentManager.isOnlineMode && !ConsentManager.isPastDue()) {
                return true
            }
        }
        return false
    }

    val isCustomerSupportEnabled: Boolean
        get() = FeatureFlags.isOnlineEnabled && ConsentManager.isSpecialFlag()

    val isOfflineFiling: Boolean
        get() = FeatureFlags.isOnlineEnabled && (UserDataManager.isFilingTypeSelected() || ConsentManager.isTaxDataEnabled())

    val isPaymentEligible: Boolean
        get() = FeatureFlags.isOnlineEnabled && ConsentManager.isPendingPayment()

    /**
     * The flag value is a string converted with toBoolean, so only "true" in some letter case
     * makes the personal pod available.
     */
    private val isPersonalPodAvailable: Boolean
        get() = FeatureFlags.isSignedInFlow && ConsentManager.getFlagValue().toBoolean()

    private val isSupportPodEnabled: Boolean
        get() = FeatureFlags.isSignedInFlow && AppConfig.isLoggedInUser

    private val isRecommendedPod: Boolean
        get() {
            val s1 = TaxPrepMobileObjects.getInstance().getSettings()
            if (FeatureFlags.isSignedInFlow) {
                // Every condition must hold, including extensions enabled in the settings. Null
                // settings never qualify.
                if (UserDataManager.getFilingType() != ProductCode.TFM && !isFilingComplete() && !UserDataManager.isOnlineProduct() && !UserDataManager.isExtensionFiled() && s1 != null && s1.isExtensionEnabled && !UserDataManager.isLinked()) {
                    return true
                }
            }
            return false
        }

    val canShowDashboardTaxPod: Boolean
        get() {
            val s1 = TaxPrepMobileObjects.getInstance().getSettings()
            if (FeatureFlags.isSignedInFlow) {
                // Null settings never qualify, and amendments must be allowed.
                if (UserDataManager.getFilingType() != ProductCode.TFM && !UserDataManager.isOnlineProduct() && s1 != null && s1.isAmendmentAllowed && UserDataManager.isSupportedFlow()) {
                    return true
                }
            }
            return false
        }

    private val isSpecialPodEligible: Boolean
        get() {
            var eligible = false
            if (FeatureFlags.isOnlineEnabled) {
                UserDataManager.isExtensionFiled()
                // Eligible only when online features are on, the user is deferred and
                // isSpecialEligible is false.
                if (!ConsentManager.isSpecialEligible() && ConsentManager.isDeferred()) {
                    eligible = true
                }
            }
            return eligible
        }

    /**
     * True when the federal interview is completed and the e-file was accepted.
     */
    private fun isFilingComplete(): Boolean {
        // Both must hold: a completed interview with another e-file status, or an accepted e-file
        // with an unfinished interview, is not complete. isRecommendedPod requires this to be
        // false.
        return UserDataManager.getFedInterviewProgress() == FedInterviewProgress.COMPLETED && UserDataManager.getEFileStatus() == EFileStatus2.E_FILE_ACCEPTED
    }

    private val shouldShowRateApp: Boolean
        get() {
            // On staging, the debug preference forces the rate pod whatever the flags or
            // dismissals are.
            val canDebugShow = (ErrorReporter.isStaging()
                    && AppPreferences.getBoolean("prefShowRateAppPod", false))
            if (canDebugShow) return true

            var offlineEligible = false
            // Otherwise the online feature must be on, the filing type must not be TFM, and
            // neither the permanent nor the temporary dismissal preference may be set.
            if (FeatureFlags.isOnlineEnabled && UserDataManager.getFilingType() != ProductCode.TFM) {
                offlineEligible = !AppPreferences.getBoolean("isRateAppPodDismissed", false)
                        && !AppPreferences.getBoolean("dismissedTemporarily", false)
            }
            return offlineEligible
        }

    /**
     * Whether the tax summary pod is shown on the dashboard.
     */
    val homeTaxDataEnabled: Boolean
        get() {
            if (FeatureFlags.isOnlineEnabled) {
                // With a PTS id the answer comes from ensureStatusReady alone, which may also call
                // checkRefreshStatus; without one, a filed return per isReturnFiled enables the
                // pod. Each read of this property repeats those calls.
                if (ConsentManager.hasPtsId()) {
                    return ensureStatusReady()
                }
                if (isReturnFiled) {
                    return true
                }
            }
            return false
        }

    private fun publishHomePageData() {
        // Signed-in order: header 0, placeholder refund 12, offline-filing 10 when the tax pod is
        // off, promo 16, support 15, tax summary 9 with 10 after it when offline filing, personal
        // 14, status 4, banner 6, rate 8. Type 10 appears at most once because its two conditions
        // need opposite homeTaxDataEnabled values.
        val items = ArrayList<HomeItem>()
        // Ensure header and tax summary have their instances
        if (homePageBuilder == null) {
            homePageBuilder = WelcomePodPresenter()
        }
        if (dashboardState == null) {
            dashboardState = TenFortyTextProvider()
        }
        val header = homePageBuilder!!.getSignedInState()
        // The summary is created before its condition is checked, so createSummary runs on every
        // rebuild.
        val summary = dashboardState!!.createSummary()
        // Header POD
        items.add(HomeItem(type = 0, refundPodData = null, podUiModel = header))

        // The signed-in dashboard starts with the sign-in placeholder as pod 12; publishRefundHome
        // later emits a whole new list with pod 3 carrying real refund data in that place.
        items.add(HomeItem(type = 12, refundPodData = buildRefundPodData(), podUiModel = null))

        if (isOfflineFiling && !homeTaxDataEnabled) {
            items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
        }
        // This promo also needs the remote flag check, unlike in publishGuestHome.
        if (isSpecialPodEligible && LaunchDarklyManager.shouldShowOlApod()) {
            val promo = PageHeaderFactory.createHeader()
            items.add(HomeItem(type = 16, refundPodData = null, podUiModel = null, promoInfo = promo))
        }
        if (isSupportPodEnabled) {
            items.add(HomeItem(type = 15, refundPodData = null, podUiModel = null))
        }
        if (homeTaxDataEnabled) {
            items.add(HomeItem(type = 9, refundPodData = null, podUiModel = null, tenFortySummary = summary))
            if (isOfflineFiling) {
                items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
            }
        }
        if (isPersonalPodAvailable) {
            items.add(HomeItem(type = 14, refundPodData = null, podUiModel = null))
        }
        if (isSuccessfulStatus()) {
            val lendingTree = LendingTreeTitleProvider.getLendingTreeTitle()
            items.add(HomeItem(type = 4, refundPodData = null, podUiModel = null, lendingTreeModel = lendingTree))
        }
        // Only one banner pod is added: isRecommendedPod is tried first, and
        // canShowDashboardTaxPod only when it is false.
        if (isRecommendedPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        } else if (canShowDashboardTaxPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        }

        if (shouldShowRateApp) {
            items.add(HomeItem(type = 8, refundPodData = null, podUiModel = null))
        }

        homePodSubject.onNext(items)
    }

    fun publishRefundHome(refundPodDataUi: RefundPodData) {
        // Same order and rules as publishHomePageData, except that pod 3 with the received refund
        // data takes the place of placeholder pod 12.
        val items = ArrayList<HomeItem>()
        // Ensure header and tax summary have their instances
        if (homePageBuilder == null) {
            homePageBuilder = WelcomePodPresenter()
        }
        if (dashboardState == null) {
            dashboardState = TenFortyTextProvider()
        }
        val header = homePageBuilder!!.getSignedInState()
        val summary = dashboardState!!.createSummary()
        // Header POD
        items.add(HomeItem(type = 0, refundPodData = null, podUiModel = header))

        items.add(HomeItem(type = 3, refundPodData = refundPodDataUi, podUiModel = null))

        if (isOfflineFiling && !homeTaxDataEnabled) {
            items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
        }
        if (isSpecialPodEligible && LaunchDarklyManager.shouldShowOlApod()) {
            val promo = PageHeaderFactory.createHeader()
            items.add(HomeItem(type = 16, refundPodData = null, podUiModel = null, promoInfo = promo))
        }
        if (isSupportPodEnabled) {
            items.add(HomeItem(type = 15, refundPodData = null, podUiModel = null))
        }
        if (homeTaxDataEnabled) {
            items.add(HomeItem(type = 9, refundPodData = null, podUiModel = null, tenFortySummary = summary))
            if (isOfflineFiling) {
                items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
            }
        }
        if (isPersonalPodAvailable) {
            items.add(HomeItem(type = 14, refundPodData = null, podUiModel = null))
        }
        if (isSuccessfulStatus()) {
            val lendingTree = LendingTreeTitleProvider.getLendingTreeTitle()
            items.add(HomeItem(type = 4, refundPodData = null, podUiModel = null, lendingTreeModel = lendingTree))
        }
        if (isRecommendedPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        } else if (canShowDashboardTaxPod) {
            val fileInfo = FileMenuBannerFactory.banners
            items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
        }

        if (shouldShowRateApp) {
            items.add(HomeItem(type = 8, refundPodData = null, podUiModel = null))
        }

        homePodSubject.onNext(items)
    }

    fun publishRefundHomeAll(refundPodDataUi: RefundPodData) {
        // Used for the filed statuses. The signed-in list differs from publishRefundHome: rate pod
        // 8 comes right after the offline-filing pod instead of last, no promo pod 16 is added,
        // and support, tax summary, personal, status and banner pods come from the helper methods
        // in that order.
        val items = ArrayList<HomeItem>()

        if (FeatureFlags.isSignedInFlow) {
            // -------- Signed In users --------
            if (homePageBuilder == null) {
                homePageBuilder = WelcomePodPresenter()
            }
            val header = homePageBuilder!!.getSignedInState()
            items.add(HomeItem(type = 0, refundPodData = null, podUiModel = header))

            items.add(HomeItem(type = 3, refundPodData = refundPodDataUi, podUiModel = null))

            if (isOfflineFiling && !homeTaxDataEnabled) {
                items.add(HomeItem(type = 10, refundPodData = null, podUiModel = null))
            }

            addFiledRateDataPod(items)

            // Support contact pod
            handlePageNavigation(items)

            // Tax summary pods
            addOnlinePods(items)

            addPersonalPod(items)

            // LendingTree title + file menu banner
            addStatusPod(items)
            addRefundPromoPod(items)
        } else {
            // -------- Guest users --------
            if (homePageBuilder == null) {
                // With the signed-in flag false, addSupportPod, addPaymentPod, the status pod and
                // both banner conditions all fail, so this list is the header, refund pod 3 and at
                // most tax summary pod 9, with no rate pod.
                homePageBuilder = WelcomePodPresenter()
            }
            val header = homePageBuilder!!.getDefaultState()
            items.add(HomeItem(type = 0, refundPodData = null, podUiModel = header))
            items.add(HomeItem(type = 3, refundPodData = refundPodDataUi, podUiModel = null))
            addSupportPod(items)
            addTaxDataPod(items)
            addPaymentPod(items)
            if (isSuccessfulStatus()) {
                val lendingTree = LendingTreeTitleProvider.getLendingTreeTitle()
                items.add(HomeItem(type = 4, refundPodData = null, podUiModel = null, lendingTreeModel = lendingTree))
            }
            if (isRecommendedPod) {
                val fileInfo = FileMenuBannerFactory.banners
                items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
            } else if (canShowDashboardTaxPod) {
                val fileInfo = FileMenuBannerFactory.banners
                items.add(HomeItem(type = 6, refundPodData = null, podUiModel = null, fileInfo = fileInfo))
            }
        }

        homePodSubject.onNext(items)
    }

    private fun isSuccessfulStatus(): Boolean {
        return FeatureFlags.isSignedInFlow && (ConsentManager.getCreateAccountStatus().equals(
            "Success",
            ignoreCase = true
        ))
    }

    private fun buildRefundPodData(): RefundPodData {
        val items = ArrayList<RefundLine>()
        // A new list is built on each call, so each pod list gets its own placeholder holding one
        // FD line with the sign-in text.
        items.add(RefundLine(true, true, false, false, "Sign in to unlock", "Return status", "", "FD"))
        return RefundPodData(1, items)
    }

    private fun parseMenuItems(json: JSONObject): DrawerMenuModel? {
        // Returns null when menuItems is absent. Tertiary items are merged only when menuItems
        // exists, so a payload with tertiary items alone yields null.
        var menuModel: DrawerMenuModel? = null
        if (json.has("menuItems")) {
            val menuItemsArray = json.getJSONArray("menuItems")
            menuModel = DrawerMenuModel.fromJsonStates(menuItemsArray)
            if (json.has("tertiaryMenuItems")) {
                applyTertiaryItemsToMenu(json, menuModel)
            }
        }
        return menuModel
    }

    private fun applyTertiaryItemsToMenu(json: JSONObject, menuModel: DrawerMenuModel?) {
        val tertiaryContainers = json.getJSONArray("tertiaryMenuItems")
        // tertiaryMenuItems must be an array of arrays of objects; getJSONArray and getJSONObject
        // throw on any other shape, which ends js-call handling.
        for (containerIndex in 0 until tertiaryContainers.length()) {
            val topicsContainer = tertiaryContainers.getJSONArray(containerIndex)
            for (itemIndex in 0 until topicsContainer.length()) {
                val itemObj = topicsContainer.getJSONObject(itemIndex)
                var matchedNode: NavMenuItem? = null
                // Find the tertiary target by Name
                if (itemObj.has("Name") && menuModel != null) {
                    // Items without a Name, or whose Name finds no section, are skipped without
                    // error.
                    matchedNode = menuModel.findSection(itemObj.getString("Name"))
                }
                // Merge IsCurrent + Topics onto the resolved node
                if (matchedNode != null) {
                    applyTopicsAndCurrent(itemObj, matchedNode)
                }
            }
        }
    }

    private fun applyTopicsAndCurrent(itemObj: JSONObject?, node: NavMenuItem) {
        if (itemObj != null) {
            if (itemObj.has("IsCurrent")) {
                // IsCurrent is copied as text, so a JSON true becomes the string "true" on the
                // node.
                val isCurrent = itemObj.getString("IsCurrent")
                node.setAttribute("IsCurrent", isCurrent)
            }
            if (itemObj.has("Topics")) {
                val topicsArray = itemObj.getJSONArray("Topics")
                // The parsed Topics list is handed to setSubItems on the matched node.
                val list = DrawerMenuModel.fromJsonSections(topicsArray)
                node.setSubItems(list)
            }
        }
    }

    /**
     * Logs the tertiary menu of a JS payload and walks its items.
     */
    private fun logAndApplyTertiary(s1: String) {
        val json = JSONObject(s1)
        if (json.has("tertiaryMenuItems")) {
            AnalyticsHelper.logInfo(logTag, "Json tertiary$json")
            AnalyticsHelper.logInfo(logTag, "Json tertiary" + json.getJSONArray("tertiaryMenuItems"))
            // Runs only when the payload has tertiaryMenuItems, since applyTertiaryMenu reads that
            // key without a check.
            applyTertiaryMenu(s1)
        }
    }

    private fun applyTertiaryMenu(s1: String) {
        val tertiaryContainers = JSONObject(s1).getJSONArray("tertiaryMenuItems")
        // The inner loop runs once per item across all containers, and each pass calls the three
        // helpers, which walk the whole tertiary array again; two containers of three items give
        // six passes.
        for (containerIndex in 0 until tertiaryContainers.length()) {
            val json = JSONObject(s1)
            for (itemIndex in 0 until tertiaryContainers.getJSONArray(containerIndex).length()) {
                applyMenuItemNames(s1)
                checkCurrentItems(json)
                applyTopics(json)
            }
        }
    }

    private fun applyMenuItemNames(s1: String) {
        val tertiaryContainers = JSONObject(s1).getJSONArray("tertiaryMenuItems")
        for (containerIndex in 0 until tertiaryContainers.length()) {
            // The menu is rebuilt from the payload once per container, and then each item's Name
            // is looked up in it.
            val menuModel = parseMenuItems(JSONObject(s1))
            val topicsContainer = tertiaryContainers.getJSONArray(containerIndex)
            for (itemIndex in 0 until topicsContainer.length()) {
                val itemObj = topicsContainer.getJSONObject(itemIndex)
                if (itemObj.has("Name") && menuModel != null) {
                    menuModel.findSection(itemObj.getString("Name"))
                }
            }
        }
    }

    private fun checkCurrentItems(json: JSONObject) {
        val tertiaryContainers = json.getJSONArray("tertiaryMenuItems")
        for (containerIndex in 0 until tertiaryContainers.length()) {
            val topicsContainer = tertiaryContainers.getJSONArray(containerIndex)
            for (itemIndex in 0 until topicsContainer.length()) {
                topicsContainer.getJSONObject(itemIndex).has("IsCurrent")
            }
        }
    }

    private fun applyTopics(json: JSONObject) {
        val tertiaryContainers = json.getJSONArray("tertiaryMenuItems")
        for (containerIndex in 0 until tertiaryContainers.length()) {
            val topicsContainer = tertiaryContainers.getJSONArray(containerIndex)
            for (itemIndex in 0 until topicsContainer.length()) {
                val itemObj = topicsContainer.getJSONObject(itemIndex)
                if (itemObj.has("Topics")) {
                    DrawerMenuModel.fromJsonSections(itemObj.getJSONArray("Topics"))
                }
            }
        }
    }

    /**
     * Returns the WebView navigation call for the federal dashboard pod.
     */
    private fun getDashboardNavigationUrl(): String? {
        // PRINT interview status goes to the print-status call, which also records analytics; any
        // other status goes to getInterviewUrl.
        if (UserDataManager.getFedInterviewStatus() == FedInterviewStatus.PRINT) {
            return getPrintStatusUrl()
        }
        return getInterviewUrl()
    }

    private fun getInterviewUrl(): String? {
        val status = UserDataManager.getEFileStatus()
        val progress = UserDataManager.getFedInterviewProgress()
        // When the interview has not started, TFM filers get null, which getPodUrlForCode passes
        // on, and all others get the first-action script.
        if (progress == FedInterviewProgress.NOT_STARTED) {
            if (UserDataManager.getFilingType() == ProductCode.TFM) {
                return null
            }
            return "javascript:HideFeature();JSAction.CustomAction('FIRST');"
        }
        if (progress == FedInterviewProgress.COMPLETED && status == EFileStatus2.READY_TO_FILE) {
            return "javascript:PageActions.NavigateUrl('../interview/PageNotAvailable.hrbx');"
        }
        return "javascript:PageActions.NavigateUrl('../interview/FederalHomePage.hrbx');"
    }

    private fun getPrintStatusUrl(): String {
        val status = UserDataManager.getEFileStatus()
        // Tracked as "federal " plus the lowercased status label: a label Accepted gives "federal
        // accepted" for both the event and the state.
        val statusText = UserDataManager.getEFileStatusLabel(status).lowercase(Locale.ROOT)
        AnalyticsTracker.trackEvent("dashboard", "federal #{status}".replace("#{status}", statusText), "b")
        val statusText2 = UserDataManager.getEFileStatusLabel(status).lowercase(Locale.ROOT)
        AnalyticsTracker.trackState("dashboard", "federal #{status}".replace("#{status}", statusText2))
        // E_FILE_STATUS_READY, accepted, rejected or transmitted open the e-file URL; every other
        // status opens the page-not-available screen.
        return "javascript:PageActions.NavigateUrl('%ID')".replace(
            "%ID",
            if (status != EFileStatus2.E_FILE_STATUS_READY && status != EFileStatus2.E_FILE_ACCEPTED && status != EFileStatus2.E_FILE_REJECTED
                && status != EFileStatus2.E_FILE_TRANSMITTED
            ) "../interview/PageNotAvailable.hrbx" else UrlProvider.getEfileUrl()
        )
    }

    /**
     * Returns the WebView navigation call for a tapped state pod.
     */
    fun getPodUrl(tappedPodCode: String): String {
        val status = UserDataManager.findEFileStatusByState(tappedPodCode)
        // The pod code, not the status, is tracked, still under the federal prefix: pod code NY
        // gives "federal ny".
        val podText = tappedPodCode.lowercase(Locale.ROOT)
        AnalyticsTracker.trackEvent("dashboard", "federal #{status}".replace("#{status}", podText), "b")
        val podText2 = tappedPodCode.lowercase(Locale.ROOT)
        AnalyticsTracker.trackState("dashboard", "federal #{status}".replace("#{status}", podText2))
        // IN_PROGRESS or NO_STATUS go to the prepare-state URL with the encoded pod code appended;
        // ON_HOLD, accepted, rejected and transmitted go to the e-file URL; PRINTED_FOR_FILING and
        // READY_TO_FILE go to page-not-available; any other status goes to the state home page.
        val target = if (status != EFileStatus2.IN_PROGRESS && status != EFileStatus2.NO_STATUS) {
            if (status != EFileStatus2.ON_HOLD && status != EFileStatus2.E_FILE_ACCEPTED && status != EFileStatus2.E_FILE_REJECTED
                && status != EFileStatus2.E_FILE_TRANSMITTED
            ) {
                if (status != EFileStatus2.PRINTED_FOR_FILING && status != EFileStatus2.READY_TO_FILE) UrlProvider.getStateHomePageUrl()
                else "../interview/PageNotAvailable.hrbx"
            } else UrlProvider.getEfileUrl()
        } else UrlProvider.getPrepareStateUrl() + AppPreferences.encodeForUrl(tappedPodCode)
        return "javascript:PageActions.NavigateUrl('%ID')".replace("%ID", target)
    }

    /**
     * Publishes the pod or navigation call that follows the current return status.
     */
    fun handleDashboardNavigation() {
        try {
            val interviewStatus = UserDataManager.getFedInterviewStatus()
            val statusCode = UserDataManager.getReturnStatusCode()
            // Online products are checked first and always emit on cartSubject, before any linking
            // or status checks.
            if (UserDataManager.isOnlineProduct()) {
                cartSubject.onNext(true)
                return
            }
            val settings = TaxPrepMobileObjects.getInstance().getSettings()
            // Missing settings count as redirect disabled, so an unlinked user without settings
            // takes the status and script path; linked users or redirect-enabled settings emit on
            // cartSubject.
            if (!UserDataManager.isLinked() && (settings == null || !settings.isRedirectEnabled)) {
                // Both -1 and 0 count as no code here and fall through to the interview status
                // checks.
                if (statusCode != -1 && statusCode != 0) {
                    handleStatusCode(statusCode)
                } else if (interviewStatus == FedInterviewStatus.PRINT) {
                    pageScriptSubject.onNext("javascript:IpadAppSupport.Navigation.navigateTo('m53');")
                } else if (interviewStatus == FedInterviewStatus.CONTINUE) {
                    navigateToHomeUrl()
                } else {
                    pageScriptSubject.onNext("javascript:HideFeature();JSAction.CustomAction('FIRST');")
                }
            } else {
                cartSubject.onNext(true)
            }
        } catch (e: Exception) {
            // Any exception, including one from the status lookups, is reported and nothing is
            // published.
            ErrorReporter.report(e)
        }
    }

    private fun handleStatusCode(statusCode: Int) {
        val status = UserDataManager.getEFileStatus()
        // E-file status is checked first: anything but READY_TO_FILE and IN_PROGRESS emits on
        // cartSubject. Otherwise codes 1, 2, 3, 4, 6 and 7 emit on signInSubject, and any other
        // code, such as 5, publishes nothing.
        if (status != EFileStatus2.READY_TO_FILE && status != EFileStatus2.IN_PROGRESS) {
            cartSubject.onNext(true)
        } else if (statusCode == Integer.parseInt("3") || statusCode == Integer.parseInt("1") || statusCode == Integer.parseInt("2")
            || statusCode == Integer.parseInt("4") || statusCode == Integer.parseInt("6") || statusCode == Integer.parseInt("7")
        ) {
            signInSubject.onNext(true)
        }
    }

    suspend fun fetchDynamicPods(fileName: String): DynamicPodList {
        // Like fetchServiceResponse, this has no try, so errors reach the caller.
        return ApiClient.getTaxClient().create(APIInterface::class.java).getDynamicPods(fileName)
    }

    suspend fun fetchProductInfoList(fileName: String): ProductInfoList {
        return ApiClient.getTaxClient().create(APIInterface::class.java).getProductInfoList(fileName)
    }

    /** Fetches the feed and shows it: DynamicNotificationObserver keeps its rules and sets MainActivity's unread count. */
    fun showDynamicNotification(activity: Activity) {
        // The new subject is created before the fetch starts, and earlier observers stay on the
        // old subject, which gets no more data; take(1) passes only the first notification to this
        // observer.
        dynamicNotificationSubject = PublishSubject.create()
        dynamicNotificationSubject.take(1).subscribe(DynamicNotificationObserver(activity))
        fetchDynamicNotification(activity)
    }

    fun fetchDynamicNotification(activity: Activity) {
        val data = ApiClient.getTaxClient().create(APIInterface::class.java).getData()
        // getData may return null, and then the safe calls skip subscribing and nothing is
        // published.
        data?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : DisposableObserver<DynamicNotification>() {
            override fun onNext(notification: DynamicNotification) {
                // Nothing is sent for a finishing activity, so the observer is not called for a
                // closing screen; errors are dropped.
                if (!activity.isFinishing) {
                    dynamicNotificationSubject.onNext(notification)
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    fun fetchOlaPreChatConsent() {
        // The path is appended to the configured base URL; on error the previous value in
        // ConsentManager stays.
        ApiClient.getTaxClient().create(APIInterface::class.java)
            .getPreChatConsent(ServerConfig.getBaseUrl() + "/fentafen/api/customer/showOLAPreChatOffshoreConsent")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<Boolean>() {
                override fun onNext(showConsent: Boolean) {
                    ConsentManager.setShowOlaPreChatConsent(showConsent)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    fun fetchPreChatConsent() {
        // Same flow as fetchOlaPreChatConsent with a different path, storing into the general
        // pre-chat consent flag.
        ApiClient.getTaxClient().create(APIInterface::class.java)
            .getPreChatConsent(ServerConfig.getBaseUrl() + "/fentafen/api/customer/showPreChatOffshoreConsent")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<Boolean>() {
                override fun onNext(showConsent: Boolean) {
                    ConsentManager.setShowPreChatConsent(showConsent)
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Applies the data of a WebView js-call to the app state.
     */
    fun handleJsCall(url: String) {
        try {
            // The url is URL-decoded as UTF-8 before parsing, so a percent-encoded JSON body
            // works; text that is not JSON throws here and only the catch below runs.
            val s1 = URLDecoder.decode(url, "UTF-8")
            val json = JSONObject(s1)
            val menuModel = parseMenuItems(json)
            // An empty or missing menu clears the drawer model with null; the next steps set it
            // again from the same payload.
            if (menuModel != null && !menuModel.isEmpty()) {
                DrawerMenuModel.setInstance(menuModel)
            } else {
                DrawerMenuModel.setInstance(null)
            }

            // Order matters: the tax type is applied before the other steps, and any step that
            // throws skips every step after it, including the preference writes and publishes at
            // the end.
            applyTaxTypeJson(s1)
            applyNavigationFlags(s1)
            applyPaymentCartCount(s1)
            applyUpsellFlags(s1)
            applyUserGuid(s1)
            applyUniversalId(s1)
            applySmLinkFlag(s1)
            applyPtsId(s1)
            applyPersistentUpsell(s1)
            applySpruceFlag(s1)
            applyCreateAccount(s1)
            // A present ShowPriceChange key takes precedence over the animation preference, so the
            // fixed animation total is not sent for that payload.
            if (json.has("ShowPriceChange")) {
                applyPriceChange(s1)
            } else {
                applyAnimationPreference()
            }
            handleNotificationFlag(s1)
            logAndApplyTertiary(s1)
            applyRefundOweMeter(s1)

            // Persisted taxtype
            when (ConsentManager.getCurrentProduct()) {
                ProductCode.DOV -> AppPreferences.putString("taxType", "DOV")
                ProductCode.AOL -> AppPreferences.putString("taxType", "AOL")
                else -> {}
            }
            onJsDataApplied()

            // The statusCode is stored under the PTSId key, and the SM link flag is saved as its
            // Boolean text.
            AppPreferences.putInt("PTSId", ConsentManager.statusCode)
            AppPreferences.putString("showSMLink", ConsentManager.isShowSmLink().toString())
            refreshSessionFlags()
            refreshIfEnabled()
            // Publishes the current product's name, which is "" when updateProductNames has stored
            // no entry for it.
            webNavigationSubject.onNext(getProductName(ConsentManager.getCurrentProduct()))
            clearPendingAction()
            // This is the last step, so device info goes out only after the payload and session
            // flags are applied.
            sendDeviceInfoIfNeeded()
        } catch (e: Exception) {
            // Errors are logged and also sent as an analytics event with the raw url; steps
            // applied before the failure stay in effect.
            AnalyticsHelper.logError(logTag, "Exception occurred in js-call data handling $e")
            AnalyticsHelper.logEvent(
                "url",
                url,
                "Exception",
                "Exception occurred in js-call data handling $e"
            )
        }
    }

    private fun onJsDataApplied() {
    }

    fun setRefundPodData(refundPodDataUi: RefundPodData?) {
        // A null argument clears the cached data that getRefundPodData returns.
        refundPodData = refundPodDataUi
    }

}
