package app.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.analytics.ErrorReporter
import app.data.Resource
import app.model.ConsentManager
import app.model.HomeItem
import app.network.AccountConfig
import app.repository.AppRepository
import app.repository.DocumentDownloader
import app.repository.DownloadFile
import app.repository.StateFlags
import app.repository.UserDataManager
import com.fentafen.athome.model.entity.dynamicpod.DynamicPodList
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.UrlProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import kotlinx.coroutines.launch

/**
 * State shared by the main screen, its WebView and the dashboard: the user data, download results,
 * loading and login events, the dashboard pods, and the calls that refresh them.
 */
class MainActivityViewModel : ViewModel() {

    enum class AlertType { NO_INTERNET, OPEN_EXT_BROWSER_FOR_TAX_NEWS }

    enum class SignatureFetchType { TPR_UP_SELL }

    private val disposables = CompositeDisposable()

    private val userLiveData = MutableLiveData<ConsentManager>()
    private val clientSignatureFor = MutableLiveData<SignatureFetchType>()
    private val loadingEvent = MutableLiveData<Boolean>()
    private val progressEvent = MutableLiveData<Boolean>()
    private val refreshTokenEvent = MutableLiveData<Boolean>()
    private val biometricLoginEvent = MutableLiveData<Boolean>()
    private val podListMutable = MutableLiveData<List<HomeItem>>()

    /** Set when the WebView should skip its next reload; read and cleared by the WebView. */
    private var flag = false
    private var webState: Boolean? = null
    private var chatActive = false

    /** The dashboard items; each home publication of the repository replaces them. */
    val podList: LiveData<List<HomeItem>>
        get() = podListMutable

    /** Fired by the dashboard to ask the host to refresh its header. */
    val someEvent = SingleLiveEvent<Any>()

    /** A pod tap that opens a screen of its own (the dashboard opens it): the action code and the rate pod's answer. */
    val podScreenEvent = SingleLiveEvent<Pair<Int, String>>()

    /** The TIS/WFAS bundle status text ("true" enables Spruce), loaded once per view model. */
    val tISWFASBundleStatus: LiveData<Resource<String>> by lazy {
        val data = MutableLiveData<Resource<String>>(Resource.loading())
        viewModelScope.launch {
            data.value = try {
                Resource.success(AppRepository.fetchTISWFASBundleStatus())
            } catch (e: Exception) {
                Resource.error(e.message)
            }
        }
        data
    }

    /** The dynamic pods of the dashboard, loaded once per view model. */
    val dynamicPodData: LiveData<Resource<DynamicPodList>> by lazy {
        val data = MutableLiveData<Resource<DynamicPodList>>(Resource.loading())
        viewModelScope.launch {
            data.value = try {
                Resource.success(AppRepository.fetchDynamicPods(DYNAMIC_PODS_FILE))
            } catch (e: Exception) {
                Resource.error(e.message)
            }
        }
        data
    }

    init {
        disposables.add(
            UserDataManager.getUserStoreSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    userLiveData.value = it
                    // the signed-in data is in: the loader that its loadUserData showed closes
                    loadingEvent.value = false
                }, { })
        )
        disposables.add(
            AppRepository.getHomePodListSubject().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ podListMutable.value = it }, { })
        )
        // the backend's mobile configuration (tax year, flags; the web view loads the login page once it is in) and
        // the product names the header shows
        AppRepository.fetchApplicationSettings()
        viewModelScope.launch {
            try {
                AppRepository.updateProductNames(AppRepository.fetchProductInfoList(PRODUCT_INFO_FILE))
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    /** Asks the service whether the interstitial page comes before a chat ("true" or "false"). */
    fun checkInterstitialPage(onResult: (Boolean) -> Unit) {
        viewModelScope.launch { onResult(AppRepository.fetchShowInterstitialPage().trim().toBoolean()) }
    }

    fun getUserLiveData(): LiveData<ConsentManager> = userLiveData

    fun getClientSignatureFor(): LiveData<SignatureFetchType> = clientSignatureFor

    fun getDataState(): LiveData<DownloadFile> = DocumentDownloader.results

    fun getLoadingEvent(): LiveData<Boolean> = loadingEvent

    fun getProgressEvent(): LiveData<Boolean> = progressEvent

    fun getRefreshTokenEvent(): LiveData<Boolean> = refreshTokenEvent

    fun getBiometricLoginEvent(): LiveData<Boolean> = biometricLoginEvent

    fun getFlag(): Boolean = flag

    fun setFlag(value: Boolean) {
        flag = value
    }

    /** The WebView's state (true while a page is usable). */
    fun setWebState(state: Boolean?) {
        webState = state
    }

    fun setChatActive(active: Boolean) {
        chatActive = active
    }

    /** Loads the user's data, with the loader shown until it arrives through [getUserLiveData]. */
    fun loadUserData() {
        loadingEvent.value = true
        UserDataManager.fetchUserData()
    }

    /** Handles a payload the page sent through the JavaScript bridge. */
    fun onDataReceived(data: String) {
        AppRepository.handleJsCall(data)
    }

    fun onDeviceInfoSent() {
        AppRepository.setDeviceInfoSent(true)
    }

    /**
     * With the client signature the WebView returned, opens the page it was asked for (the
     * TPR upsell) through the repository's web navigation.
     */
    fun onClientSignatureFetched(type: SignatureFetchType, signature: String, fileDir: File) {
        val url = when (type) {
            SignatureFetchType.TPR_UP_SELL -> UrlProvider.buildUrl("TPRUpsell", signature)
        }
        AppRepository.getWebNavigationSubject().onNext(url)
    }

    /** Downloads the PDF at [url] into [file]'s folder; the result arrives through [getDataState]. */
    fun downloadPdf(file: File?, url: String) {
        progressEvent.value = true
        DocumentDownloader.download(file, "pdf", url)
    }

    /**
     * Turns biometric sign-in on (the face screen's "turn on"): a refresh token for the sign-in's
     * auth code, kept with the biometric state ENABLED; [getRefreshTokenEvent] tells whether one came.
     */
    fun clearData() {
        viewModelScope.launch { refreshTokenEvent.value = AppRepository.createRefreshToken().isNotEmpty() }
    }

    /** Signs the user out locally: session token, user data and sign-in flags. */
    fun clearUserSession() {
        AccountConfig.clearSession()
        AppRepository.clearPrefs()
        ConsentManager.reset()
        StateFlags.reset()
    }

    fun refreshAtpOutcome() {
        AppRepository.refreshHome()
    }

    fun refreshDashboard() {
        AppRepository.refreshPodsAndHome()
    }

    /**
     * A new session cookie came: the dashboard starts over, and the device's information and the
     * user's Block Care id go to the backend once per session.
     */
    fun resetDashboard() {
        AppRepository.publishGuestHome()
        viewModelScope.launch {
            AppRepository.storeDeviceInfo()
            AppRepository.getBlockCareId()
        }
    }

    /** Signs in with the stored refresh token; the outcome arrives through [getBiometricLoginEvent]. */
    fun authorizeToken() {
        viewModelScope.launch { biometricLoginEvent.value = AppRepository.authorizeToken() }
    }

    /**
     * A tap on a pod: the rate pod's answer opens its screen; a refund line's tag (FD or a state code) is remembered
     * and the WebView navigates to its page (the repository's navigation calls).
     */
    fun onPodTapped(type: Int, entity: String) {
        if (type == 8) {
            podScreenEvent.value = type to entity
            return
        }
        AppRepository.setPodCode(entity)
        AppRepository.getPodUrlForCode(entity)?.let { AppRepository.getPageScriptSubject().onNext(it) }
    }

    /**
     * A dashboard card's action: the welcome, refund and promotion pods continue where the return's status leads;
     * the others open their own screens through [podScreenEvent].
     */
    fun handleHomeAction(action: Int) {
        when (action) {
            0, 3, 12, 16, 22 -> AppRepository.handleDashboardNavigation()
            else -> podScreenEvent.value = action to ""
        }
    }

    /**
     * One dashboard item per dynamic pod, skipping pods the user deleted. The card type follows
     * the pod's content type: single line 21, call to action 22, promotion 23, logo 24.
     */
    fun buildPodList(pods: DynamicPodList?): ArrayList<HomeItem> {
        val items = ArrayList<HomeItem>()
        if (pods == null) return items
        val deleted = AppPreferences.loadDeletedDynamicPods().pods
        for (pod in pods) {
            val content = pod.podContent?.firstOrNull() ?: continue
            if (content.campaignId != null && deleted.contains(content.campaignId)) continue
            val type = when (content.podType?.lowercase()) {
                "cta" -> 22
                "promo" -> 23
                "logo" -> 24
                else -> 21
            }
            items.add(HomeItem(type, pod = pod))
        }
        return items
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    companion object {
        private const val DYNAMIC_PODS_FILE = "DynamicPods.json"
        private const val PRODUCT_INFO_FILE = "ProductInfo.json"
    }
}
