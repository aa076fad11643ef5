/*
 * Collects analytics state for the app and reports it to Adobe Mobile Core as actions and states,
 * and to Branch as custom events. trackPage is the central step: it records the current and
 * previous page and replaces the shared context-data map with page, platform, login, time and
 * identifier fields. The click, page-view, event and widget methods then add keys to that map and
 * send it with MobileCore.trackAction. The diy methods only add keys, so their data goes out with
 * the next trackEvent, and is lost if trackPage replaces the map first. appendVisitorInfo
 * separately publishes a URL decorated with Adobe visitor info and DXA web-view params.
 */
package app.analytics

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.adobe.marketing.mobile.Identity
import com.adobe.marketing.mobile.MobileCore
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ExternalLinkOpener
import com.fentafen.athome.util.LaunchDarklyManager
import com.fentafen.athome.util.ProductCode
import com.zalbetia.dxa.builder.prod.DXA
import app.model.EFileStatus2 as EFileStatus
import java.util.Calendar
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import io.branch.referral.util.BranchEvent
import app.repository.StateFlags

/**
 * Analytics tracker for sending state/action/page view/button interaction data to Adobe Analytics / Omniture
 */
object AnalyticsTracker {

    /**
     * Context-data key that holds the page name in the map built by trackDecibelPageView.
     */
    private const val PAGE_NAME_KEY : String = "mobilenative.pagename"
    /**
     * Placed between the page prefix and the page name by buildPageName; its leading pipe also
     * serves as the separator after the tax-type segment.
     */
    private const val NATIVE_SEPARATOR : String = "|native|"

    var homePage = "home page"
        private set

    var onlineAssistanceOffer = "online assistance offer"
        private set

    var oaChatFromUpsell = "oa chat from upsell"
        private set

    var oaDismiss = "oa dismiss"
        private set

    // keeps the last URL: ServerConfig.loadLoginUrl subscribes on an io thread, after the URL may have been posted
    val urlSubject: Subject<String> = BehaviorSubject.create()

    /**
     * Shared map that trackPage replaces wholesale and the click, event and widget methods add
     * keys to. Keys added before a trackPage call do not survive it.
     */
    private var contextData : HashMap<String, Any> = hashMapOf()

    /**
     * Page given to the most recent trackPage call; empty until the first call, which trackPage
     * uses to tell the first page apart from later ones.
     */
    private var lastPage : String = ""

    /**
     * Page before lastPage; it is sent as previousPageName.
     */
    private var previousPage : String = ""

    // feature flag enabled
    private val omnitureEnabled : Boolean = AppPreferences.getString("omnitureOnOff", "") == "ON"

    /**
     * Null until saveGuid runs; sendUserGuid compares against it so the Branch identity event is
     * logged only when the GUID changes.
     */
    private var guid: String? = null

    private var hashedGuaId: String = ""

    /**
     * Last product sent to Branch; starting at NOT_SELECTED_YET lets the first real selection
     * through.
     */
    private var selectedTaxType : ProductCode = ProductCode.NOT_SELECTED_YET

    /**
     * Holds the final url with the Adobe visitor info appended.
     */
    private val urlLiveData = MutableLiveData<String>()

    /**
     * DXA web view params appended to the final url.
     */
    val webViewParamsLiveData = MutableLiveData<String>()

    /**
     * Once set, onEFileStatus stops reporting; it is only ever set to true in this object, so it
     * lasts for the process unless outside code resets it.
     */
    var eFileTransmitted = false

    /**
     * Called from the Identity callback, possibly off the main thread, which is why postValue is
     * used rather than setValue.
     */
    private fun postFinalUrl(url: String, context: Context){
        val additionalHeaders =
            DXA.getInstance(
                context
            ).webViewParams

        val finalUrl = if(additionalHeaders.isNotEmpty()){
            "$url&$additionalHeaders"
        } else { url }

        AnalyticsHelper.debug("nks", "Final URL: $finalUrl")

        // Both LiveData values and the subject get the same data, so LiveData observers and Rx
        // subscribers see the same final URL.
        webViewParamsLiveData.postValue(additionalHeaders)
        urlLiveData.postValue(finalUrl)
        urlSubject.onNext(finalUrl)
    }

    /**
     * Shows the map's text in an alert dialog over the current screen; failures are only logged so
     * they never stop tracking.
     */
    private fun sendToOmniture(map: HashMap<String, Any>) {
        try {
            if (AppConfig.getCurrentContext() != null) {
                ExternalLinkOpener.showAlertDialog("Omniture", map.toString(), AppConfig.getCurrentContext(), false, null)
            }
        } catch (exception: Exception) {
            AnalyticsHelper.debug("Display popup error", exception.toString())
        }
    }


    /**
     * Splits on "-" with trailing empty parts dropped. Example with taxType "1040": "home-detail"
     * gives "txo|1040|home|native|detail", while "summary" gives "txo|1040|native|summary". Any
     * count other than two segments, such as "a-b-c", keeps the whole page name after the
     * separator.
     */
    private fun buildPageName(page: String) : String {
        var currentPage = page

        val segments = currentPage.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val pageName = StringBuilder()
        pageName.append("txo|")
        pageName.append(getTaxTypeSegment())
        if (segments.size == 2) {
            pageName.append("|")
            pageName.append(segments[0])
            pageName.append(NATIVE_SEPARATOR)
            pageName.append(segments[1])
        } else {
            pageName.append(NATIVE_SEPARATOR)
            pageName.append(currentPage)
        }

        return pageName.toString()
    }

    /**
     * Reads the taxType preference in lower case, defaulting to "none", and reports "tfm" as
     * "none"; for example "TFM" gives "none" and "1040" gives "1040".
     */
    private fun getTaxTypeSegment() : String {
        val taxType = AppPreferences.getString("taxType", "none").lowercase()
        return if (taxType == "tfm") "none" else taxType
    }

    /**
     * Builds the string by drawing each character independently from the source alphabet; only
     * used for the persisted analyticsId.
     */
    private fun generateRandomId(length: Int): String {
        val source = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz0123456789"
        return (1..length)
            .map { source.random() }
            .joinToString("")
    }

    /**
     * Tracks application initial start.
     * Runs only while the initial start flag in the preferences is still set.
     */
    fun trackAppInitialStart() {
        // if initial start is true set it to false and proceed with the tracking
        if (AppPreferences.getBoolean("appinitialstart", true)){
            // The flag is cleared before tracking, so this block runs once per stored preferences
            // even if the tracking below fails.
            AppPreferences.putBoolean("appinitialstart", false)
            val contextData = hashMapOf<String, Any>(
                "mobilenative.channel" to "txo",
                "mobilenative.subchannel" to "none",
                "mobilenative.useragent" to AppConfig.getUserAgent(),
                "mobilenative.appinitialstart" to "none"
            )
            // Only added when saveHashedGuaId has already run; otherwise the key is absent.
            if (hashedGuaId.isNotEmpty()){
                contextData.put("mobilenative.hashedguaid", hashedGuaId)
            }
            MobileCore.trackAction("mobilenative.appinitialstart", AppConfig.toStringMap(contextData))
            AnalyticsHelper.debug("Omniture", "trackAction: action=$AnalyticsHelper.APP_INITIAL_START, contextData=$contextData")
            if (omnitureEnabled) {
                sendToOmniture(contextData)
            }
        }
    }

    /**
     * Tracks button clicks.
     * @param page page where button has been clicked
     * @param button button that has been clicked
     * @param clickLocation location of the click on the page
     */
    fun trackButtonClick(page: String, button: String, clickLocation: String) {
        // Rebuilds the shared map for this page first, so the click keys below land on fresh page
        // data and replace any keys from earlier calls.
        trackPage(page, lastPage)

        val pageName = "txo|" + getTaxTypeSegment() + "|" + page

        contextData.put("pageName", pageName)
        contextData.put("regular_click", 1)
        contextData.put("clickDestination", "$pageName/nav/$clickLocation/$button")

        MobileCore.trackAction("regular_click", AppConfig.toStringMap(contextData))

        AnalyticsHelper.debug("Omniture", "trackAction: action=mobilenative.buttonclick, contextData=$contextData")

        if (omnitureEnabled) {
            sendToOmniture(contextData)
        }
    }

    /**
     * Builds the same button label as the page-name format of buildPageName followed by "|button",
     * but only writes it to the debug log; nothing is sent.
     */
    fun trackDecibelButtonClick(page: String, button: String) {
        val contextData = hashMapOf<String, Any>(
            "mobilenative.buttonclick" to "${buildPageName(page)}|$button",
            "mobilenative.useragent" to AppConfig.getUserAgent()
        )

        val concatenatedString = "contextData=$contextData" + "[\"mobilenative.buttonclick\"]"

        AnalyticsHelper.debug("DecibelTrackButtonClick", concatenatedString)
    }

    /**
     * Writes into the shared map only; the values are sent by a later trackEvent, unless a
     * trackPage call replaces the map before that.
     */
    fun trackDiyMainMenu(button: String, clickLocation: String) {
        contextData.put("page_title", "diymainmenu")

        val pageName = "txo|" + getTaxTypeSegment() + "|" + button

        contextData.put("pageName", pageName)
        contextData.put("help_clicks", AppPreferences.getHelpClicks())
        contextData.put("clickDestination", "$pageName/nav/$clickLocation/$button")
    }

    /**
     * Tracks an action with the current context data.
     * @param eventValue action to be tracked
     */
    fun trackEvent(eventValue: String, value: String) {
        // Sends whatever the shared map currently holds, including keys left by earlier diy or
        // linkType calls; value is not used in the payload.
        MobileCore.trackAction(eventValue, AppConfig.toStringMap(contextData))

        AnalyticsHelper.debug("Omniture", "trackAction: action=$eventValue, contextData=$contextData")

        if (omnitureEnabled) {
            sendToOmniture(contextData)
        }
    }

    /**
     * Tracks an action as [trackEvent] does, with the link type recorded in the context data.
     */
    fun trackEvent(eventValue: String, value: String?, linkType: String) {
        // The linkType key stays in the shared map until the next trackPage, so later trackEvent
        // calls send it too.
        contextData.put("linkType", linkType)
        trackEvent(eventValue, value.orEmpty())
    }

    /**
     * Tracks a state (a screen state of [page]) with the current context data.
     */
    fun trackState(page: String, state: String) {
        // Uses the buildPageName format (with the native separator), unlike the "txo|tax|page"
        // format trackPage writes, and changes only pageName in the existing map.
        contextData.put("pageName", buildPageName(page))
        MobileCore.trackState(state, AppConfig.toStringMap(contextData))
    }

    /**
     * Fills the context data for a click on a diy page under the tax type; nothing is sent here.
     * @param page page where button has been clicked
     * @param button button that has been clicked
     * @param clickLocation location of the click on the page
     */
    fun trackDiyPageClick(page: String, button: String, clickLocation: String) {
        contextData.put("page_title", "diymainmenu")

        val pageName = "txo|" + getTaxTypeSegment() + "|" + page

        contextData.put("pageName", pageName)
        contextData.put("regular_click", 1)
        contextData.put("clickDestination", "$pageName/nav/$clickLocation/$button")
    }

    /**
     * Tracks a page view.
     * @param page page view that is being tracked
     * @param className class name sent as the page url
     */
    @JvmOverloads
    fun trackPageView(page: String, className: String? = null) {
        // When lastPage is empty, both branches pass an empty previous page; trackPage ignores the
        // argument on later calls anyway.
        if (lastPage == "") {
            trackPage(page, "", className)
        } else {
            trackPage(page, lastPage, className)
        }

        contextData.put("pageView", 1)

        // The action name is the pageName value trackPage just built, such as "txo|none|home".
        MobileCore.trackAction(contextData["pageName"].toString(), AppConfig.toStringMap(contextData))

        AnalyticsHelper.debug("Omniture", "trackAction: action=mobilenative.pageview, contextData=$contextData")

        if (omnitureEnabled) {
            sendToOmniture(contextData)
        }
    }

    /**
     * Builds a page-view map with the buildPageName format but only writes it to the debug log;
     * nothing is sent.
     */
    fun trackDecibelPageView(page: String) {
        val contextData = hashMapOf<String, Any>(
            "mobilenative.channel" to "txo",
            "mobilenative.subchannel" to getTaxTypeSegment(),
            "mobilenative.useragent" to AppConfig.getUserAgent(),
            PAGE_NAME_KEY to buildPageName(page)
        )
        
        val concatenatedString = "contextData=$contextData" + "[\"mobilenative.pagename\"]"

        AnalyticsHelper.debug("DecibelTrackPageView", concatenatedString)
    }

    /**
     * Tracks widget interaction.
     * @param eventName what is being interacted with on the widget
     */
    fun trackWidgetInteraction(eventName: String) {
        // The map is only empty before the first trackPage call, so page data is built here only
        // for a widget used before any page was tracked; otherwise the current page data is
        // reused.
        if (contextData.isEmpty()) {
            // E-file status widget events record "AppWidget" as the page URL; all others record an
            // empty one.
            val pageUrl = if (eventName.contains("efilestatus|")) {
                "AppWidget"
            } else {
                ""
            }

            trackPage("", lastPage, pageUrl)
        }

        contextData.put("widgetInteraction", 1)
        contextData.put("widgetName", "widget|" + eventName)

        MobileCore.trackAction("widget_interaction", AppConfig.toStringMap(contextData))
    }

    /*
    * Appends the Adobe visitor info to the url and posts the result.
    */

    fun appendVisitorInfo(url: String, context: Context) {
        // The URL is posted asynchronously from the Identity callback, so observers receive it
        // after this method returns.
        Identity.appendVisitorInfoForURL(url) { urlWithAdobeVisitorInfo ->
            postFinalUrl(urlWithAdobeVisitorInfo, context)
        }
    }

    /**
     * Example: Saturday 00:45 gives "Saturday|12:30 AM|WeekEnd", and Tuesday 13:10 gives
     * "Tuesday|1:00 PM|WeekDay".
     */
    fun getTimeParting() : String {
        val calendar = Calendar.getInstance()

        val day = calendar.get(Calendar.DAY_OF_WEEK)
        val daysOfWeek = arrayOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes
        // the array.
        val dayOfWeek = daysOfWeek[day - 1]
        val dayType = if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) "WeekEnd" else "WeekDay"

        val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        var hour12 = hourOfDay
        val amPm: String
        // Converts 0–23 to a 12-hour clock: 0 becomes 12 AM, 12 stays 12 PM, 13–23 become 1–11 PM.
        if (hourOfDay >= 12) {
            amPm = "PM"
            if (hourOfDay > 12) {
                hour12 -= 12
            }
        } else {
            amPm = "AM"
            if (hourOfDay == 0) {
                hour12 = 12
            }
        }

        // Minutes are rounded down to the half hour: 0–29 become "00", 30–59 become "30".
        val minute = if (calendar.get(Calendar.MINUTE) < 30) "00" else "30"

        return "$dayOfWeek|$hour12:$minute $amPm|$dayType"
    }

    fun onEFileStatus(fedEFileStatus: EFileStatus) {
        // Reports the transmitted status once, both to Adobe and to the debug-only button log.
        if (fedEFileStatus == EFileStatus.E_FILE_TRANSMITTED && !eFileTransmitted){
            eFileTransmitted = true
            trackButtonClick("efilestatus", "product_selected_at_efile", "b")
            trackDecibelButtonClick("efilestatus", "product_selected_at_efile")
        }
    }

    fun sendProductSelected(taxType : ProductCode) {
        if (LaunchDarklyManager.isBranchSdkTrackingEnabled()){
            // A repeated selection of the same product logs nothing; selectedTaxType is only
            // updated while Branch tracking is enabled.
            if (selectedTaxType != taxType) {
                val event = BranchEvent("product selected at efile")
                event.addCustomDataProperty("product", taxType.str)
                event.logEvent(MobileApplication.getAppContext())
                AnalyticsHelper.debug("BranchSDK", "sendProductSelectedAtEfile called ${taxType.str}")
                selectedTaxType = taxType
            }
        }
    }

    fun sendSignIn() {
        if (!LaunchDarklyManager.isBranchSdkTrackingEnabled()){
            return
        }

        val event = BranchEvent("account")
        // Signed in with prompt takes precedence when both flags are set; with neither set, no
        // event is logged.
        when {
            StateFlags.isSignedInWithPrompt -> event.addCustomDataProperty("type", "swa")
            StateFlags.isSignedInWithoutPrompt -> event.addCustomDataProperty("type", "login")
            else -> {
                return
            }
        }

        event.logEvent(MobileApplication.getAppContext())
        AnalyticsHelper.debug("BranchSDK", "Sign In called")
    }

    fun sendUserGuid(uGUID : String) {
        if (LaunchDarklyManager.isBranchSdkTrackingEnabled()){
            // A null stored GUID never equals the argument, so the first call always logs and
            // saves.
            if (!AnalyticsTracker.guid.equals(uGUID)) {
                val event = BranchEvent("identity link")
                event.addCustomDataProperty("hrbuid", uGUID)
                event.logEvent(MobileApplication.getAppContext())
                AnalyticsHelper.debug("BranchSDK", "Send User GUID called $uGUID")
                saveGuid(uGUID)
            }
        }
    }

    /**
     * Remembers the current and previous page and rebuilds the context data for the page.
     */
    @JvmOverloads
    fun trackPage(page: String, previousPage: String, className: String? = "") {
        // On the first call, lastPage and previousPage come from the arguments. Later,
        // previousPage becomes the old lastPage only when the page changes, and the previousPage
        // argument is ignored. Example: lastPage "home", trackPage("tax", "x") gives previous
        // "home" and last "tax"; calling trackPage("tax", …) again keeps previous "home".
        var currentPage = page
        if (this.lastPage != "") {
            if (this.lastPage != currentPage) {
                savePreviousPage(this.lastPage)
            }

            saveLastPage(currentPage)
        } else {
            saveLastPage(currentPage)
            savePreviousPage(previousPage)
        }

        // Built as a new map and assigned at the end, so all keys from earlier calls are dropped,
        // not merged.
        val newContextData = hashMapOf<String, Any>()

        val buildType = if (MobileApplication.isProdBuild()) "Prod" else "Dev"
        val debug = MobileCore.extensionVersion() + "|" + Identity.extensionVersion() + "|na|na|" + (if (MobileApplication.isProdBuild()) "production" else "staging") + "|na|na|"

        val loginStatus = when {
            StateFlags.isSignedInWithoutPrompt -> "logged_in"
            StateFlags.isSignedInWithPrompt -> "swa"
            else -> "logged_out"
        }

        val previousPageName = this.previousPage
        
        val adobeAnalyticsId: String
        
        // The id is generated once and persisted, so later calls and later launches reuse the same
        // ten-character value until the preference is cleared.
        if (AppPreferences.getString("adobeAnalyticsId", "") == "") {
            adobeAnalyticsId = generateRandomId(10)

            AppPreferences.putString("adobeAnalyticsId", adobeAnalyticsId)
        } else {
            adobeAnalyticsId = AppPreferences.getString("adobeAnalyticsId", "")
        }

        // Example with taxType "1040" and page "home": pageName "txo|1040|home". The same prefix
        // is used for previousPageName.
        newContextData.put("pageName", "txo|" + getTaxTypeSegment() + "|" + currentPage)
        newContextData.put("platform", "App|Android|$buildType|TaxPrepApp|")
        newContextData.put("pageUrl", className ?: "")
        newContextData.put("debug", debug)
        newContextData.put("domain", "mobileapp")
        newContextData.put("timeParting", getTimeParting())
        newContextData.put("page_section", "txo")
        newContextData.put("page_title", currentPage)
        newContextData.put("page_sub_section", getTaxTypeSegment())

        // The guid key is only present after saveGuid has run.
        if (guid != null) {
            newContextData.put("guid", guid.toString())
        }
        if (hashedGuaId != null) {
            newContextData.put("guaIdHashed", hashedGuaId)
        }

        newContextData.put("previousPageName", "txo|" + getTaxTypeSegment() + "|" + previousPageName)
        newContextData.put("previousSiteSection", "txo")
        newContextData.put("loginStatus", loginStatus)
        newContextData.put("analyticsId", adobeAnalyticsId)

        // Replaces the shared map only after it is fully built, so it goes from the old page data
        // to the new data in one assignment.
        contextData = newContextData
    }

    /**
     * Sets the page directly without touching previousPage; trackPage uses it for its own
     * bookkeeping.
     */
    fun saveLastPage(page: String) {
        lastPage = page
    }

    /**
     * Also read by sendUserGuid to skip repeated identity events, so setting it here suppresses
     * the Branch event for this value.
     */
    fun saveGuid(guid: String) {
        this.guid = guid
    }

    /**
     * Sent as previousPageName by the next trackPage, unless that call changes it first.
     */
    fun savePreviousPage(page: String) {
        previousPage = page
    }

    /**
     * Read by trackPage and trackAppInitialStart; values saved later are only included in maps
     * built after this call.
     */
    fun saveHashedGuaId(uId: String) {
        hashedGuaId = uId
    }
}
