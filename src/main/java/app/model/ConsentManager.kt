package app.model

import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ProductCode

/**
 * The signed-in user's state, filled from the user-data call (UserDataManager) and from the
 * WebView's JS payloads (AppRepository), and emitted as a whole to observers of the user store.
 * reset() clears it on sign-out.
 */
object ConsentManager {
    /** For Java callers that reach the object as ConsentManager.instance. */
    @JvmField
    val instance = this

    /** A selected product's file; the state return's file path is read from the second one. */
    class SelectedItem(val filePath: String?)

    private var pyClient = false
    private var proformaComplete = false
    private var extension = false
    private var amended = false
    private var canOfferAmend = false
    private var hasTransacted = ""
    private var mosOrVita = false
    private var noCrossSell = false
    private var canOfferPricePreview = false
    private var userGuid = ""
    private var hasAtp = false
    private var fedInterviewStatus = FedInterviewStatus.NO_VALUE
    private var fedInterviewProgress = FedInterviewProgress.EMPTY
    private var firstName = ""
    private var fedEfileStatus = EFileStatus2.NO_STATUS
    private var ltStatus = ""
    private var partnerImageUrl = ""
    private var personalInfoCompleted = false
    private var onlineAssistProduct = false
    private var wizardId = ""
    private var redirectUrl = ""
    private var extensionStatus = EFileStatus2.NO_STATUS
    private var federalStatus = EFileStatus2.NO_STATUS
    private var taxType = ProductCode.NOT_SELECTED_YET
    private var showHeaderRightNav = false
    private var chatEnabled = false
    private var showOnlineAssistUpsell = false
    private var universalId = ""
    private var showPersistentUpsell = false
    private var spruceStandAlone = false
    private var showSmLink = false
    private var hideCreateAccount = false
    private var tprEnabled = false
    private var showPreChatConsent = false
    private var showOlaPreChatConsent = false
    private var lastToken: String? = null
    private val eFileStatusList: MutableList<EFileStatusInfo> = ArrayList()
    private val selectedItems: MutableList<SelectedItem> = ArrayList()

    /** The PTS id from the JS payload; 0 when none was given. */
    var statusCode: Int = 0
        private set

    /** True for an online-assist product. */
    val isOnlineMode: Boolean
        get() = onlineAssistProduct

    fun reset() {
        pyClient = false
        proformaComplete = false
        extension = false
        amended = false
        canOfferAmend = false
        hasTransacted = ""
        mosOrVita = false
        noCrossSell = false
        canOfferPricePreview = false
        userGuid = ""
        hasAtp = false
        fedInterviewStatus = FedInterviewStatus.NO_VALUE
        fedInterviewProgress = FedInterviewProgress.EMPTY
        firstName = ""
        fedEfileStatus = EFileStatus2.NO_STATUS
        ltStatus = ""
        partnerImageUrl = ""
        personalInfoCompleted = false
        onlineAssistProduct = false
        wizardId = ""
        redirectUrl = ""
        extensionStatus = EFileStatus2.NO_STATUS
        federalStatus = EFileStatus2.NO_STATUS
        taxType = ProductCode.NOT_SELECTED_YET
        showHeaderRightNav = false
        chatEnabled = false
        showOnlineAssistUpsell = false
        universalId = ""
        showPersistentUpsell = false
        spruceStandAlone = false
        showSmLink = false
        hideCreateAccount = false
        tprEnabled = false
        showPreChatConsent = false
        showOlaPreChatConsent = false
        lastToken = null
        statusCode = 0
        eFileStatusList.clear()
        selectedItems.clear()
    }

    // Getters

    fun getCachedFirstName(): String = firstName

    /** "Success" once the user has an account, so the create-account prompt is hidden. */
    fun getCreateAccountStatus(): String = if (hideCreateAccount) "Success" else ""

    fun getCurrentProduct(): ProductCode = taxType

    fun getProductCode(): ProductCode = taxType

    /** The federal e-file status from the user data. */
    fun getEFileStatus(): EFileStatus2 = fedEfileStatus

    /** The state returns' statuses; callers clear and refill this list in place. */
    fun getEFileStatusList(): MutableList<EFileStatusInfo> = eFileStatusList

    fun getFedInterviewProgress(): FedInterviewProgress = fedInterviewProgress

    fun getFedInterviewStatus(): FedInterviewStatus = fedInterviewStatus

    /** The federal return's status from the e-file status call. */
    fun getFederalStatus(): EFileStatus2 = federalStatus

    fun getFileStatus(): EFileStatus2 = federalStatus

    /** Whether the personal information is complete, as "true" or "false". */
    fun getFlagValue(): String = personalInfoCompleted.toString()

    fun getLastToken(): String? = lastToken

    fun getSelectedItems(): List<SelectedItem> = selectedItems

    /** The number of returns with an e-file status (federal plus states), or -1 when none is known. */
    fun getStatusCount(): Int = AppConfig.countStatuses(federalStatus, eFileStatusList.size)

    fun getUniversalId(): String = universalId

    /** Whether the user has paid ("true" or "false"), as given by the user data. */
    fun getConsentValue(): String = hasTransacted

    /** The product the return is filed with. */
    fun getConsentFramework(): ProductCode = taxType

    fun getUserGuid(): String = userGuid

    // Flags

    fun hasPtsId(): Boolean = statusCode > 0

    fun isChatFlag(): Boolean = chatEnabled

    /** Filing is deferred by an extension. */
    fun isDeferred(): Boolean = extension

    /** An extension has been requested. */
    fun isExtensionActive(): Boolean = extension

    fun isExtensionFiled(): Boolean =
        extensionStatus == EFileStatus2.E_FILE_TRANSMITTED || extensionStatus == EFileStatus2.E_FILE_ACCEPTED

    /** The stand-alone flow is allowed for this user. */
    fun isFlowSupported(): Boolean = spruceStandAlone

    /** A prior-year client, whose return is linked to last year's. */
    fun isLinked(): Boolean = pyClient

    fun isOnlineProduct(): Boolean = onlineAssistProduct

    /** The return has been amended, so the filing season for it has passed. */
    fun isPastDue(): Boolean = amended

    /** The user data says the user has not paid yet. */
    fun isPendingPayment(): Boolean = hasTransacted.isNotEmpty() && !hasTransacted.toBoolean()

    /** The federal interview is complete. */
    fun isReady(): Boolean = fedInterviewProgress == FedInterviewProgress.COMPLETED

    fun isShowSmLink(): Boolean = showSmLink

    fun isSignedIn(): Boolean = userGuid.isNotEmpty()

    /** An amendment can be offered. */
    fun isSpecialEligible(): Boolean = canOfferAmend

    /** The online-assist upsell is shown. */
    fun isSpecialFlag(): Boolean = showOnlineAssistUpsell

    /** Last year's data has been brought in (pro forma complete). */
    fun isTaxDataEnabled(): Boolean = proformaComplete

    // Setters, one per field of the user data or the JS payload

    fun setPyClient(value: Boolean) { pyClient = value }

    fun setProformaComplete(value: Boolean) { proformaComplete = value }

    fun setExtension(value: Boolean) { extension = value }

    fun setAmended(value: Boolean) { amended = value }

    fun setCanOfferAmend(value: Boolean) { canOfferAmend = value }

    fun setHasTransacted(value: String) { hasTransacted = value }

    fun setMosOrVita(value: Boolean) { mosOrVita = value }

    fun setNoCrossSell(value: Boolean) { noCrossSell = value }

    fun setCanOfferPricePreview(value: Boolean) { canOfferPricePreview = value }

    fun setUserGuid(value: String) { userGuid = value }

    fun setHasAtp(value: Boolean) { hasAtp = value }

    fun setFedInterviewStatus(value: FedInterviewStatus) { fedInterviewStatus = value }

    fun setFedInterviewProgress(value: FedInterviewProgress) { fedInterviewProgress = value }

    fun setFirstName(value: String) { firstName = value }

    fun setFedEfileStatus(value: EFileStatus2) { fedEfileStatus = value }

    fun setLtStatus(value: String) { ltStatus = value }

    fun setPartnerImageUrl(value: String) { partnerImageUrl = value }

    fun setPersonalInfoCompleted(value: Boolean) { personalInfoCompleted = value }

    fun setOnlineAssistProduct(value: Boolean) { onlineAssistProduct = value }

    fun setWizardId(value: String) { wizardId = value }

    fun setRedirectUrl(value: String) { redirectUrl = value }

    fun setExtensionStatus(value: EFileStatus2) { extensionStatus = value }

    fun setFederalStatus(value: EFileStatus2) { federalStatus = value }

    fun setTaxType(value: ProductCode) { taxType = value }

    fun setShowHeaderRightNav(value: Boolean) { showHeaderRightNav = value }

    fun setChatEnabled(value: Boolean) { chatEnabled = value }

    fun setShowOnlineAssistUpsell(value: Boolean) { showOnlineAssistUpsell = value }

    fun setUniversalId(value: String) { universalId = value }

    fun setPtsId(value: Int) { statusCode = value }

    fun setShowPersistentUpsell(value: Boolean) { showPersistentUpsell = value }

    fun setSpruceStandAlone(value: Boolean) { spruceStandAlone = value }

    fun setShowSmLink(value: Boolean) { showSmLink = value }

    fun setHideCreateAccount(value: Boolean) { hideCreateAccount = value }

    fun setTprEnabled(value: Boolean) { tprEnabled = value }

    fun setShowPreChatConsent(value: Boolean) { showPreChatConsent = value }

    fun setShowOlaPreChatConsent(value: Boolean) { showOlaPreChatConsent = value }
}
