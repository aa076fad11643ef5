/*
 * Builds server page addresses, either as paths from the server root or as relative paths starting
 * with ../. Most builders and getters choose between two folders by reading
 * LaunchDarklyManager.shouldMigrateHrbxUrls() on every call, so results follow the flag's current
 * value. buildUrl joins ServerConfig's base URL, a path chosen by tag and a client signature from
 * the caller, while getLink maps tags to fixed links. The object keeps no state of its own and
 * reads UserDataManager and AppPreferences at call time.
 */
package com.fentafen.athome.util

import app.network.ServerConfig
import app.repository.UserDataManager

object UrlProvider {


    /**
     * The cart path does not depend on the migration flag. The namespace is read from
     * AppPreferences on each call and appended as returned, so the result ends in
     * HT=F&TPANameSpace=<namespace>.
     */
    private fun buildCartUrl(): String {
        return StringBuilder().apply {
            append("/fentafen/FentaFen.TaxApplication.Presentation.Payment/PaymentCartInfo.hrbx?tn=")
            append("MobileResponsive&")
            append("FV=T&")
            // The inner apply has the same StringBuilder as its receiver, so the namespace
            // parameter follows HT=F in order.
            append("HT=F").apply {
                append("&TPANameSpace=" + AppPreferences.getTpaNameSpace())
            }
        }.toString()
    }

    /**
     * The flag is read once for the log line and again to choose the path: true selects the
     * OnlineAssist folder and false the Interview folder.
     */
    private fun buildUpsellUrl(): String {
        AnalyticsHelper.d("MigrateURL", "shouldMigrateHrbxURLs: ${LaunchDarklyManager.shouldMigrateHrbxUrls()}")
        return StringBuilder().apply {
                append(if(LaunchDarklyManager.shouldMigrateHrbxUrls()) "/fentafen/FentaFen.TaxApplication.Presentation.OnlineAssist/OAUpsell.hrbx?"
                       else "/fentafen/FentaFen.TaxApplication.Presentation.Interview/OAUpsell.hrbx?")
                append("tn=Mobile&")
                append("FV=T&")
                append("HT=F")
            }.toString()
    }

    /**
     * Shares its folder switch and query with the offshore pre-chat builder below, and both end in
     * IsPopup=true; getQuickerSupportUrl returns this result directly.
     */
    private fun buildQuickSupportUrl(): String {
        return StringBuilder().apply {
            append(if(LaunchDarklyManager.shouldMigrateHrbxUrls()) "/fentafen/FentaFen.TaxApplication.Presentation.OnlineAssist/WantQuickSupport.hrbx?"
                   else "/fentafen/FentaFen.TaxApplication.Presentation.Interview/WantQuickSupport.hrbx?")
            append("tn=Mobile&")
            append("FV=T&")
            append("HT=F&")
            append("IsPopup=true")
        }.toString()
    }

    private fun buildOffshorePreChatUrl(): String{
        return StringBuilder().apply {
            append(if(LaunchDarklyManager.shouldMigrateHrbxUrls()) "/fentafen/FentaFen.TaxApplication.Presentation.OnlineAssist/OLAOffshorePreChatAgreement.hrbx?"
                   else "/fentafen/FentaFen.TaxApplication.Presentation.Interview/OLAOffshorePreChatAgreement.hrbx?")
            append("tn=Mobile&")
            append("FV=T&")
            append("HT=F&")
            append("IsPopup=true")
        }.toString()
    }

    /**
     * The flag switches between the ProductUpgrades and Interview folders; buildUrl reaches this
     * through the plus tag.
     */
    private fun buildUpgradeUrl(): String {
        AnalyticsHelper.d("MigrateURL", "shouldMigrateHrbxURLs: ${LaunchDarklyManager.shouldMigrateHrbxUrls()}")
        return StringBuilder().apply {
            append(if(LaunchDarklyManager.shouldMigrateHrbxUrls()) "/fentafen/FentaFen.TaxApplication.Presentation.ProductUpgrades/UpgradeTaxPrep.hrbx?"
                   else "/fentafen/FentaFen.TaxApplication.Presentation.Interview/UpgradeTaxPrep.hrbx?")
            append("tn=Mobile&")
            append("FV=T&")
            append("HT=F")
        }.toString()
    }

    /**
     * When isFilingTypeOther() is true, this picks the offshore pre-chat agreement page; otherwise
     * it uses the quick-support page.
     */
    private fun buildPreChatConsentUrl(): String {
        return if (UserDataManager.isFilingTypeOther()){
            buildOffshorePreChatUrl()
        }
        else{
            buildQuickSupportUrl()
        }
    }

    /**
     * Rooted at /FentaFen with a capital F and sends FV=F, unlike the builders above, which use
     * /fentafen and FV=T.
     */
    fun getConfirmAmendUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "/FentaFen/AmendFedAndState/ConfirmAmend.hrbx?tn=Mobile&FV=F&HT=F"
        else "/FentaFen/Interview/ConfirmAmend.hrbx?tn=Mobile&FV=F&HT=F"
    }

    /**
     * Relative path beginning with ../; both branches carry the same PageAction and Action query.
     */
    fun getDiyMainMenuUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.MainMenu/DiyMainMenu.hrbx?PageAction=Process&Action=Extension"
        else "../FentaFen/Interview/DiyMainMenu.hrbx?PageAction=Process&Action=Extension"
    }

    fun getExtMainMenuUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.MainMenu/ExtMainMenu.hrbx?PageAction=Process&Action=EXITEXT"
        else "../FentaFen.TaxApplication.Presentation.Interview/ExtMainMenu.hrbx?PageAction=Process&Action=EXITEXT"
    }

    /** The payment receipts page (the cart's link to ViewAllReceipts.hrbx), a path on the server. */
    fun getReceiptsUrl(): String = "/fentafen/FentaFen.TaxApplication.Presentation.Payment/ViewAllReceipts.hrbx?tn=Mobile&FV=T&HT=F"

    /** The quick-support page's address, as the WebView compares loaded URLs with it. */
    fun getQuickerSupportUrl(): String = buildQuickSupportUrl()

    fun getEfileUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.EfileFlow/w206l0p308.hrbx"
        else "../FentaFen.TaxApplication.Presentation.FDEConfig/w206l0p308.hrbx"
    }

    /**
     * The unmigrated branch uses a lowercase interview folder, and neither branch has a query
     * string.
     */
    fun getOffshoreAgreementUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "/fentafen/FentaFen.TaxApplication.Presentation.OnlineAssist/OffshoreAgreementConsent.hrbx"
        else "/fentafen/interview/OffshoreAgreementConsent.hrbx"
    }

    fun getPrepareStateUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.StateSelection/PrepareYourState.hrbx"
        else "../FentaFen.TaxApplication.Presentation.Interview/PrepareYourState.hrbx"
    }

    /**
     * Both variants end with an empty StateWizID parameter, so the caller has to append the state
     * id value.
     */
    fun getStateHomePageUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.StateSelection/StateHomePage.hrbx?StateWizID="
        else "../FentaFen.TaxApplication.Presentation.Interview/StateHomePage.hrbx?StateWizID="
    }

    fun getTidRescueUrl(): String {
        return if (LaunchDarklyManager.shouldMigrateHrbxUrls()) "../FentaFen.TaxApplication.Presentation.CoreFinProducts/TIDRescue.hrbx"
        else "../FentaFen.TaxApplication.Presentation.Interview/TIDRescue.hrbx"
    }

    // Unknown tags yield the base URL followed by the client signature.
    fun buildUrl(tag: String,clientSignature: String):String{
        // Starts from the base URL fetched at call time; each matching branch appends a path
        // beginning with a slash.
        var baseUrl = ServerConfig.getBaseUrl()
        // The upsell and ATPUpsell tags produce the same path, while TPRUpsell uses a fixed
        // Interview path that ignores the migration flag.
        when (tag) {
            "upsell" -> {baseUrl+=buildUpsellUrl()}
            "TPRUpsell" -> baseUrl+="/fentafen/FentaFen.TaxApplication.Presentation.Interview/AlternateBSTUpsell.hrbx?tn=Mobile&FV=T&HT=F&tprstandlone=1"
            "ATPUpsell" -> {baseUrl+=buildUpsellUrl()}
            "cart" -> {baseUrl += buildCartUrl()}
            "preChatConsentAgreement" -> {baseUrl+= buildPreChatConsentUrl()}
            "plus" -> {baseUrl+=buildUpgradeUrl()}
        }
        // The signature is joined as-is directly after whatever query string was built, with no
        // separator added here.
        baseUrl += clientSignature
        return  baseUrl
    }

    /**
     * Returns absolute links for most tags and a server-root path for printReturns; any
     * unrecognised tag gets an empty string, not an exception.
     */
    fun getLink(tag: String): String {
        return when (tag) {
            "giveArReview" -> "https://www.taxco.example"
            "giveFeedbackProd" -> {
                // A second flag chooses between two survey hosts, and both results end with an
                // empty chatkey parameter awaiting a value.
                if (LaunchDarklyManager.useTs23SfFeedbackSurveyUrl()) "https://taxcoenterprise.portal.example/NormerelSurvey?chatkey="
                else "https://taxcocsp.secure.portal.example/NormerelSurvey?chatkey="
            }
            "previousTaxesLinkProd" -> "https://account.taxco.example"
            "previousTaxesLink" -> "https://account-qa.taxco.example"
            "MyBlock" -> "https://myaccount.taxco.example"
            "giveFeedbackQA" -> "https://taxcoenterprise--staging.sandbox.portal.example/NormerelSurvey?chatkey="
            "printReturns" -> "/FentaFen/Interview/PrintMyReturn.hrbx?tn=Mobile&FV=T&HT=F&CK=F"
            else -> {""}
        }
    }
}
