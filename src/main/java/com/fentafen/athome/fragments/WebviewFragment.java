/*
 * Runs the app's server-driven interview pages in a WebView and connects them to native screens,
 * with a hidden second WebView that this class loads only for DisplayPDF pages. Page scripts drive
 * most of the flow through WebviewJsBridge. beginRequest lays a screenshot overlay over the
 * content and endRequest removes it. popup routes links to downloads, block activities or outside
 * apps. loggedOut, shutdown and timeouts call restartLogin, which wipes session state and loads
 * the login page again. View-model LiveData events feed results back in: downloads, refresh-token
 * and biometric login outcomes, and signature requests. Shared flags such as pageErrored,
 * pageLoaded, ignoreTransitions, inShutdown and modalOpen decide which of these callbacks act, and
 * almost every path needs webView, which only exists after onCreateView.
 */
package com.fentafen.athome.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.fentafen.AtHome.R;
import com.fentafen.athome.BlockActivity;
import com.fentafen.athome.MainActivity;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.data.NotificationCache;
import com.fentafen.athome.data.TaxPrepMobileObjects;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.AtHomeWebChromeClient;
import com.fentafen.athome.util.AttachmentDownloader;
import com.fentafen.athome.util.ExternalLinkOpener;
import com.fentafen.athome.util.DownloadCallback;
import com.fentafen.athome.util.HrbWebViewClient;
import com.fentafen.athome.util.ItemFilter;
import com.fentafen.athome.util.ProductCode;
import com.fentafen.athome.util.UrlProvider;
import com.fentafen.athome.util.ViewCapture;
import com.fentafen.athome.util.WebViewCallback;
import com.zalbetia.dxa.builder.prod.DXA;
import com.normerel.sdk.NormeRel;

import app.analytics.AnalyticsTracker;
import app.capture.tutorial.OcrTutorialFragment;
import app.analytics.ErrorReporter;
import app.biometric.BiometricFaceFragment;
import app.biometric.BiometricSuccessFragment;
import app.model.ConsentManager;
import app.dialog.ImportSuccessFragment;
import listeners.LoadingListener;
import login.BiometricLoginManager;
import app.main.MainActivityViewModel;
import app.network.AccountConfig;
import app.network.ServerConfig;
import app.repository.DocumentDownloader;
import app.repository.DownloadFile;
import app.repository.StateFlags;
import app.repository.UserDataManager;
import threading.BackgroundRunner;
import transition.ChildVisibilityHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Both WebViews get JavaScript switched on in onCreateView, which is what this lint suppression
 * covers. The class also takes finished file downloads through
 * DownloadCallback.onDownloadFinished.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebviewFragment extends AbsBaseFragment implements DownloadCallback {

    /**
     * The visible page view. Public methods and bridge callbacks dereference it without a null
     * check, so they may only run once onCreateView has assigned it.
     */
    protected WebView webView;
    /**
     * Off-screen view with its own client, chrome client and the shared download listener.
     * handlePopupUrl loads DisplayPDF.hrbx links into it, so their downloads start without
     * replacing the visible page.
     */
    protected WebView hiddenWebView;
    /**
     * Holds the page's pending file-upload request. onActivityResult, handleFileChooserResult and
     * cancelFileUpload complete it, passing null when nothing was chosen, so the page's file input
     * is never left waiting.
     */
    protected AtHomeWebChromeClient chromeClient;
    /**
     * Kept so onDestroyView can reset its JavaScript interface and restartLogin can reinstall it.
     * isBiometricInitiated also uses it to start authentication.
     */
    private HrbWebViewClient hrbClient;
    MainActivityViewModel viewModel;
    /**
     * The host activity, when it implements LoadingListener, and null otherwise, which is why
     * every use checks it first.
     */
    private LoadingListener loadingListener;
    /**
     * A single bundle reused for every biometric analytics event. Its "location" entry is
     * overwritten just before each event is logged.
     */
    private Bundle biometricBundle;
    /**
     * While true, the bridge's beginRequest and endRequest return at once, so no overlay is drawn.
     * It comes from the "ignore-transition" argument and is set while a biometric child page is on
     * screen.
     */
    protected boolean ignoreTransitions;
    /**
     * Set and cleared by handleModalAction from popup actions. While true, a back press closes the
     * modal instead of navigating back.
     */
    protected boolean modalOpen;
    /**
     * Set when a popup link was handed to an outside app. The next onResume calls updateNavigation
     * once and clears it.
     */
    protected boolean pendingReload;
    /**
     * Refreshed on each connectivity broadcast. closeHelp only inspects finished URLs while this
     * is true.
     */
    protected boolean online;
    /**
     * Set by receivedError. While true, pageStarted arms no load timer and pageFinished skips its
     * bookkeeping. Each deliberate load (retry, timeoutCheck, loadUrlWithTracking,
     * notifyPurchaseComplete) clears it first so the next page is tracked again.
     */
    private boolean pageErrored;
    /**
     * Cleared by pageStarted and set by pageFinished. The 15 s load timeout reads it to decide
     * whether the page arrived.
     */
    private boolean pageLoaded;
    /**
     * Set by receivedError for failures that are neither on an ignored host nor a logout URL. It
     * stops closeHelp from acting, and loadLogoutUrl clears it.
     */
    protected boolean loadError;
    /**
     * Main-looper handler that carries only the bridge's 15 s load timeout. It is created at the
     * end of onCreateView.
     */
    private Handler handler;
    /**
     * Waits for app settings before loading the login page: it re-posts itself every second until
     * getSettings() is non-null. If the fragment is no longer added by then, it loads nothing and
     * does not post again.
     */
    private Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (TaxPrepMobileObjects.getInstance().getSettings() != null) {
                if (isAdded()) {
                    // loadLoginUrl hands the URL to this callback. pageErrored is cleared first so
                    // the new load is tracked by pageStarted and pageFinished.
                    ServerConfig.loadLoginUrl(url -> {
                        pageErrored = false;
                        webView.loadUrl(url);
                        webView.requestFocus();
                    }, requireContext());
                }
            } else {
                // No retry limit: polling goes on at 1000 ms intervals until settings appear.
                MobileApplication.postDelayed(timeoutCheck, 1000);
            }
        }
    };

    private String federalLabel = "Federal";
    private String stateLabel = "State";

    /**
     * Comes from the "isPreviewCart" argument and is reported to the web client through the
     * bridge's isPreviewCart.
     */
    private boolean previewCart = false;
    /**
     * From the "isUpSellPage" argument. When a modal closes on such a page, handleModalAction ends
     * the request and presses back.
     */
    private boolean upsellPage = false;
    private final boolean skipOverlay = false;

    /**
     * Posted one second after a restart broadcast while signed in. It restarts login and shows the
     * session-expired alert.
     */
    private final Runnable sessionTimeoutTask = this::onSessionTimeout;

    /**
     * Milliseconds the screenshot overlay may stay before hideOverlayTask forces endRequest(true).
     * A value of 0 is a one-shot signal: the next onBeginRequest skips the overlay and restores
     * the 2000 ms default.
     */
    private int overlayDelayMs = defaultTimeoutMs();

    /**
     * Screenshot of root_container shown in root_overlay during a page request.
     * releaseCachedBitmap recycles it when the overlay exits immediately or the view is destroyed.
     */
    protected Bitmap overlayBitmap;
    /**
     * Direction of the pending overlay animation. onBeginRequest sets it to NORMAL or BACKWARDS,
     * and updateOverlayVisibility sets it back to NONE after animating.
     */
    protected int overlayMode = NONE;
    private static final int NONE = 0;
    /**
     * From the "back-enabled" argument, true by default. When false, a back press sends "signout"
     * to the activity instead of navigating.
     */
    protected boolean backEnabled = true;
    /**
     * paused is true between onPause and onResume. While paused, finishOnResume sets
     * pendingSessionTimeout, and onResume then delivers the deferred "PDF not available" message.
     */
    private boolean paused = false;
    private boolean pendingSessionTimeout = false;
    /**
     * With NONE (0), these are the only values overlayMode takes: +1 slides forward, -1 slides
     * backward.
     */
    protected final static int NORMAL = +1;
    protected final static int BACKWARDS = -1;

    /**
     * Captured in onAttach and kept after getActivity() starts returning null, which hideLoading
     * relies on to reach the UI thread.
     */
    private Activity hostActivity;
    protected String loginOptions = "";

    /**
     * Appears in getLogTag, so with the default of 1 every log line is tagged
     * "WebviewFragment(1)".
     */
    protected int instanceNumber = 1;

    /**
     * Set when a page starting to load contains LateSignOnRedirect.hrbx. After that, beginRequest
     * is ignored and endRequest finishes the activity; nothing in this class clears it again.
     */
    protected boolean inShutdown;

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // The restart action checked in shouldSkipCloseBroadcast is not added here. Connectivity
        // changes are added so the online flag stays current.
        intentFilter.addAction("com.fentafen.AtHome.purchasecomplete");
        intentFilter.addAction("com.fentafen.AtHome.pagenext");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The base class adds its own actions to the same filter after these.
        super.addReceiverActions(intentFilter);
    }


    /**
     * Returns true for page-next, purchase-complete, restart and connectivity actions, and false
     * for any other action. Example: an unknown action leaves handled false, so result becomes
     * false; CONNECTIVITY_ACTION keeps result at its initial true. The debug tag logged is that of
     * the last matching branch.
     */
    @Override
    protected boolean shouldSkipCloseBroadcast(Intent intent) {
        String action = intent.getAction();
        boolean result = true;
        String tag;
        boolean handled;

        if (action.equals("com.fentafen.AtHome.pagenext")) {
            // The 100 ms delay puts notifyPurchaseComplete after the broadcast has been handled on
            // the main thread.
            MobileApplication.postDelayed(() -> notifyPurchaseComplete(), 100);
            tag = "onHandledIntentAction, ACTION_PAGENEXT";
            handled = true;
        } else {
            tag = "";
            handled = false;
        }

        if (action.equals("com.fentafen.AtHome.purchasecomplete")) {
            // Advances the interview by running PageActions.Next() in the page on the main thread.
            MobileApplication.post(() -> triggerNextPage());
            tag = "onHandledIntentAction, ACTION_PURCHASECOMPLETE, javascript:PageActions.Next();";
            handled = true;
        }

        if (action.equals("com.fentafen.AtHome.restart")) {
            // Acts only while signed in. A restart broadcast that arrives after sign-out schedules
            // no second session timeout, though it is still reported as handled.
            if (StateFlags.instance.isSignedIn()) {
                StateFlags.instance.setSignedIn(false);
                MobileApplication.postDelayed(sessionTimeoutTask, 1000);
                setLoadingVisible(Boolean.FALSE);
            }
            tag = "onHandledIntentAction, ACTION_RESTART";
            handled = true;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Only updates the flag; this branch does not show a dialog. onConnectionChanged does
            // that.
            online = AppConfig.INSTANCE.isNetworkAvailable(requireActivity());
            tag = "onHandledIntentAction, CONNECTIVITY_CHANGE";
        } else {
            // Every non-connectivity action returns whether one of the branches above matched it.
            result = handled;
        }

        AnalyticsHelper.INSTANCE.logDebug(getLogTag(), tag);
        return result;
    }

    @Override
    protected void onConnectionChanged(Boolean connected) {
        super.onConnectionChanged(connected);
        // Only a definite FALSE while visible shows the dialog; a null or TRUE value does nothing
        // here.
        if (isVisible() && Boolean.FALSE.equals(connected)) {
            showPoorInternet();
        }
    }

    /**
     * Default overlay delay in milliseconds (2000). It also resets overlayDelayMs after a skipped
     * or timed-out overlay.
     */
    private int defaultTimeoutMs() {
        return Integer.parseInt("2000");
    }

    /**
     * Last link of the openBlockMoney chain: the argument is the ignored script result. Two
     * seconds later it shows XFormatTextBlock16 and turns loading off through
     * hideBiometricTextBlock.
     */
    private void hideLoadingAfterDelay(String s) {
        new Handler().postDelayed(() -> hideBiometricTextBlock(), 2000L);
    }

    /**
     * Middle link: runs FNSContinue(1) in the page and, when the script returns, schedules the
     * final reveal.
     */
    private void continueBiometricFlow() {
        webView.evaluateJavascript("javascript:FNSContinue(1);", this::hideLoadingAfterDelay);
    }

    /**
     * First link of the openBlockMoney chain: turns the loading indicator on, then waits 2 s
     * before continuing. The full chain takes about 4 s plus script time. new Handler() binds to
     * the calling thread, which is the UI thread because evaluateJavascript callbacks run there.
     */
    private void showBiometricLoading(String s) {
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(true);
        }
        new Handler().postDelayed(() -> continueBiometricFlow(), 2000L);
    }

    /**
     * Makes XFormatTextBlock16 visible and turns the loading indicator off, ending the
     * openNavigationPage chain.
     */
    private void revealFormTextBlock() {
        webView.evaluateJavascript(
                "document.getElementById('XFormatTextBlock16').style = 'display: block;';",
                null);
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(false);
        }
    }

    private void revealFormAfterDelay(String s) {
        new Handler().postDelayed(() -> revealFormTextBlock(), 2000L);
    }

    /**
     * Middle link of the openNavigationPage chain, the same FNSContinue(1) step as
     * continueBiometricFlow.
     */
    private void continueRevealFlow() {
        webView.evaluateJavascript("javascript:FNSContinue(1);", this::revealFormAfterDelay);
    }

    /**
     * First link of the openNavigationPage chain: loading on, then continueRevealFlow after 2 s.
     */
    private void showRevealLoading(String s) {
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(true);
        }
        new Handler().postDelayed(() -> continueRevealFlow(), 2000L);
    }

    /**
     * Starts a page transition by freezing the current screen: it captures root_container into
     * overlayBitmap and shows it in root_overlay. It also schedules hideOverlayTask so the overlay
     * cannot stay up longer than overlayDelayMs. isForward picks the slide direction used later by
     * updateOverlayVisibility. Any exception is reported, not thrown.
     */
    protected void onBeginRequest(boolean isForward) {
        try {
            if (getActivity() == null) {
                AnalyticsHelper.INSTANCE.logWarning(getLogTag(), "doBeginRequest(), getActivity() == null");
                return;
            } else {
                // A delay of 0 was set by notifyPurchaseComplete: this request gets no overlay,
                // and the 2000 ms default is restored for the next one.
                if (overlayDelayMs == 0) {
                    overlayDelayMs = defaultTimeoutMs();
                    return;
                } else if (loadingListener != null) {
                    loadingListener.onLoadingChanged(false);
                }

                ImageView overlayImage = getActivity().findViewById(R.id.root_overlay);
                // Captures only when no overlay is showing. A second begin during a transition
                // keeps the first screenshot and direction.
                if (overlayImage != null && overlayImage.getVisibility() == View.GONE) {
                    View container = getActivity().findViewById(R.id.root_container);
                    // A recycled bitmap can no longer be drawn or reused, so it is dropped before
                    // captureView receives it.
                    if (overlayBitmap != null && overlayBitmap.isRecycled())
                        overlayBitmap = null;

                    overlayBitmap = ViewCapture.INSTANCE.captureView(container, overlayBitmap);
                    overlayMode = (isForward ? NORMAL : BACKWARDS);

                    showOverlayBitmap(overlayImage);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept separately from getActivity() so later callbacks can still reach the activity after
        // detach.
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }

        try {
            // Stays null when the host does not implement LoadingListener; every caller checks for
            // that.
            if (context instanceof LoadingListener) {
                loadingListener = (LoadingListener) context;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reports a new screen to the DXA analytics instance, then recomputes the tablet WebView
        // layout for the new orientation.
        DXA.getInstance(requireActivity()).startNewScreen(getLogTag());
        applyLayoutForOrientation(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here once, so the biometric analytics methods can write into it for the whole
        // fragment life.
        biometricBundle = new Bundle();
        // Results from biometric child fragments arrive under "biometricRequestKey" and are routed
        // to onBiometricFragmentResult while this fragment is at least started.
        getChildFragmentManager().setFragmentResultListener("biometricRequestKey", this, (requestKey, bundle) -> onBiometricFragmentResult(requestKey, bundle));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        // Activity-scoped view model shared with MainActivity. The observers below are tied to the
        // view lifecycle, so they stop in onDestroyView and register again when the view is
        // recreated.
        viewModel = ViewModelProviders.of(requireActivity()).get(MainActivityViewModel.class);

        viewModel.getUserLiveData().observe(getViewLifecycleOwner(), this::handleSessionStatus);
        viewModel.getClientSignatureFor().observe(getViewLifecycleOwner(), this::requestClientSignature);
        viewModel.getDataState().observe(getViewLifecycleOwner(), this::handleDownloadedDocument);
        viewModel.getLoadingEvent().observe(getViewLifecycleOwner(), this::setLoadingVisible);
        viewModel.getProgressEvent().observe(getViewLifecycleOwner(), this::onLoadingChanged);
        viewModel.getRefreshTokenEvent().observe(getViewLifecycleOwner(), this::onRefreshTokenResult);
        viewModel.getBiometricLoginEvent().observe(getViewLifecycleOwner(), this::handleBiometricLoginResult);

        webView = view.findViewById(R.id.webview);
        // The interview pages rely on script and DOM storage, so both WebViews enable them.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);

        applyUserAgentSetting();

        // Uses the current configuration so the first layout already matches the orientation, not
        // only later configuration changes.
        applyLayoutForOrientation(getResources().getConfiguration());

        // Forwards each progress change to onLoadProgress, which drives the host's loading
        // indicator and, at 100, the biometric prompt check.
        chromeClient = new AtHomeWebChromeClient(getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                WebviewFragment.this.onLoadProgress(newProgress);
            }
        };

        // Each registration gets its own WebviewJsBridge, but all are inner instances sharing this
        // fragment's fields. Only loadTimeoutTask is per bridge, and pageStarted and onLoadTimeout
        // use it on the same bridge.
        hrbClient = new HrbWebViewClient(new WebviewJsBridge());
        webView.setWebViewClient(hrbClient);
        webView.setWebChromeClient(chromeClient);
        // The page reaches the bridge as window.Android and window.MobileClient; the blob download
        // script calls MobileClient.readBlob. Only methods marked @JavascriptInterface are
        // callable from page script.
        webView.addJavascriptInterface(new WebviewJsBridge(), "Android");
        webView.addJavascriptInterface(new WebviewJsBridge(), "MobileClient");

        // Shared by both WebViews, so a download started in either page goes through
        // handleDownloadStart.
        webView.setDownloadListener(downloadHandler);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Cookies, third-party ones included, are accepted so the session cookies of the login and
        // interview pages survive across loads.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        // Set up like the main view, but registered only under "Android" and without the
        // mixed-content setting applied below.
        hiddenWebView = view.findViewById(R.id.hidden_webview);
        hiddenWebView.getSettings().setJavaScriptEnabled(true);

        hiddenWebView.getSettings().setLoadsImagesAutomatically(true);
        hiddenWebView.getSettings().setDomStorageEnabled(true);

        hiddenWebView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());

        hiddenWebView.setWebViewClient(new HrbWebViewClient(new WebviewJsBridge()));
        hiddenWebView.setWebChromeClient(new AtHomeWebChromeClient(getActivity()));
        hiddenWebView.addJavascriptInterface(new WebviewJsBridge(), "Android");
        hiddenWebView.setDownloadListener(downloadHandler);
        // Compatibility mode lets the main page load some HTTP content inside HTTPS pages; only
        // the main view gets it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        String url = null;

        boolean cache = false;

        // Arguments are optional. Without them the fragment shows the login page with back enabled
        // and transitions active.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            String title = args.getString("title");
            cache = args.getBoolean("clearcache", false);
            ignoreTransitions = args.getBoolean("ignore-transition", false);
            backEnabled = args.getBoolean("back-enabled", true);
            loginOptions = args.getString("LoginOptions");
            upsellPage = args.getBoolean("isUpSellPage", false);
            boolean isViewReceipt = args.getBoolean("isViewReceipt");
            boolean dataSecurity = args.getBoolean("datasecurity");

            // Changes the header only for data-security or receipt views or the ".Com Help" title;
            // see updateHeaderTitle.
            updateHeaderTitle(title, isViewReceipt, dataSecurity);
        }

        AppConfig config = AppConfig.INSTANCE;
        online = config.isNetworkAvailable(requireActivity());

        if (ErrorReporter.isDebugEnabled()) {
            // Lets desktop tools inspect page contents, only when the error reporter's debug mode
            // is on.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (args != null) {
            applyArgumentFlags(args);
        }

        // With "clearcache", all sign-in state, stored cookies, the WebView cache and back history
        // are dropped before anything loads, so the first page starts from a blank session.
        if (cache) {

            StateFlags.instance.setSignedIn(false);
            AccountConfig.clearSession();
            TaxPrepMobileObjects.getInstance().clearCurrentReturn();

            CookieManager.getInstance().removeAllCookies(null);
            webView.clearCache(true);
            webView.clearHistory();
        }

        // No URL argument means the login page; loadInitialPage may first poll until settings
        // exist.
        if (TextUtils.isEmpty(url)) {
            loadInitialPage();
        } else {
            if (url.contains("office_locator") || url.contains("refund-bonus/terms-and-conditions")) {
                // Setting the locator hint flag here lets later screens know an office-locator or
                // terms page was opened.
                AppPreferences.INSTANCE.setShowLocatorHint(true);
            }

            webView.loadUrl(url);

            // Focus is requested 100 ms after the load call so the WebView can take keyboard input
            // once it starts rendering.
            MobileApplication.postDelayed(() -> webView.requestFocus(), 100);
        }

        // Created after the first load call; the bridge's pageStarted, which uses it, only runs
        // from a later WebView callback.
        handler = new Handler(Looper.getMainLooper());

        return view;
    }

    @Override
    public void onDestroyView() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "onDestroyView()");
        // Resets the client's JavaScript interface and frees the overlay screenshot before the
        // view goes away.
        hrbClient.resetJSI();
        releaseCachedBitmap();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        try {
            if (webView != null) {
                // Pauses the WebView's processing while the fragment is not in front. onResume
                // resumes it.
                webView.onPause();
            }

            paused = true;

            // Any spinner is hidden on pause so none is left behind when the user returns.
            hideProgressDialog();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new analytics screen is reported only when the fragment is actually visible.
        if (isVisible()) {
            DXA.getInstance(requireActivity())
                    .startNewScreen(getLogTag());
        }
        if (isVisible() && !AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
            showPoorInternet();
        }
        paused = false;
        // Delivers a "PDF not available" result that arrived while paused, exactly once.
        if (pendingSessionTimeout) {
            pendingSessionTimeout = false;
            finishOnResume();
        }
        // MainActivity's toolbar is made visible again unless the onboarding screen was shown.
        if (getActivity() instanceof MainActivity &&
                !AppPreferences.INSTANCE.getBoolean("on_boarding_fragment_displayed", false)) {
            LinearLayout toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar.getVisibility() == View.GONE) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        try {
            if (webView != null) {
                webView.onResume();
            }

            // A link was handed to an outside app; the navigation state is refreshed once on
            // return.
            if (pendingReload) {
                updateNavigation();
                pendingReload = false;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Posted by runInBackground after the session-expired alert is dismissed; shows the progress
     * dialog.
     */
    private void resumeLoading() {
        setLoadingVisible(Boolean.TRUE);
    }

    @Override
    public void onStop() {
        // Stops a pending overlay timeout from firing endRequest while the fragment is stopped.
        MobileApplication.removeCallbacks(hideOverlayTask);
        super.onStop();
    }

    /**
     * Shows the "PDF not available" result now, or defers it to onResume when paused, so it is not
     * shown over another app.
     */
    private void finishOnResume() {
        if (paused) {
            pendingSessionTimeout = true;
        } else {
            showPdfNotAvailable();
        }
    }

    private void runInBackground() {
        MobileApplication.post(() -> resumeLoading());
    }

    /**
     * Signs out without the local-storage path (cookies are removed), resets the app session and
     * shows the expired-session alert. Dismissing the alert shows the progress dialog.
     */
    private void onSessionTimeout() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "mSessionTimeoutRunnble");
        restartLogin(false);
        AppConfig.INSTANCE.resetSession();

        ExternalLinkOpener.INSTANCE.showAlertDialog(MobileApplication.getInstance().getString(R.string.error_text),
                MobileApplication.getInstance().getString(R.string.session_expired_text),
                getActivity(), false, () -> runInBackground());
    }

    /**
     * Runs when an overlay has lasted overlayDelayMs without endRequest. endRequest(true) skips
     * the sign-in check and removes the overlay at once, then the default delay is restored.
     */
    private void onHideOverlayTimeout() {
        endRequest(true);
        overlayDelayMs = defaultTimeoutMs();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Code 1 is a single-file upload: the result URI, or null on cancel or missing data,
        // always completes the chrome client's pending callback.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Uri result = intent.getData();
                chromeClient.handleUploadMessageResult(result);
            } else {
                chromeClient.handleUploadMessageResult(null);
            }
        } else if (requestCode == 2) {
            // Code 2 is a file chooser whose result may carry extras or may have to fall back to a
            // camera capture.
            handleFileChooserResult(resultCode, intent);
        } else if (requestCode == 1013 && resultCode == Activity.RESULT_OK && intent != null
                && intent.getStringExtra("jsFromPopUpCallPage") != null) {
            // the pop-up call page's script for this page (AbsBaseActivity.openPopUpCall)
            webView.loadUrl("javascript:" + intent.getStringExtra("jsFromPopUpCallPage"));
        }
    }

    /**
     * Loads a URL or javascript: call through the transition path. Every load starts an overlay
     * except field updates (SetElementValue) and calls into the Android bridge. Example:
     * "javascript:PageActions.Back();" calls onBeginRequest(false), so the overlay slides
     * backward.
     */
    public void loadUrlWithTracking(String url) {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "loadUrl(), url=" + url);
        if (!url.contains("SetElementValue") && !url.contains("Android.")) {
            onBeginRequest(!url.contains("PageActions.Back()"));
        }
        // Cleared before loading so the coming page's start and finish are tracked again.
        pageErrored = false;

        // The survey shows over the page, so any screenshot overlay is removed first.
        if (url.contains("ShowZalbetiaSurvey")) {
            hideRootOverlay();
        }
        webView.loadUrl(url);
    }

    /**
     * Finishes a transition by removing the screenshot overlay. isBackwards true also removes it
     * immediately instead of animating. A forward end while signed out returns early and leaves
     * hideOverlayTask posted, so the overlay then goes when the timeout calls endRequest(true).
     */
    protected void endRequest(boolean isBackwards) {
        if (!StateFlags.instance.isSignedIn() && !isBackwards) {
            return;
        }

        if (getActivity() == null) {
            AnalyticsHelper.INSTANCE.logWarning(getLogTag(), "doEndRequest(), getActivity() == null");
            return;
        }

        try {
            if (overlayBitmap != null) {
                // With a screenshot present it is animated away or dropped; without one only the
                // overlay view is hidden.
                updateOverlayVisibility(isBackwards);
            } else {
                hideRootOverlay();
            }

            // The transition ended normally, so the pending overlay timeout is cancelled.
            MobileApplication.removeCallbacks(hideOverlayTask);

            hideProgressDialog();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void hideRootOverlay() {
        View imageView = requireActivity().findViewById(R.id.root_overlay);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the captured screenshot with a spinner. It arms hideOverlayTask so the overlay goes
     * after overlayDelayMs, 2000 ms by default, even if no endRequest arrives.
     */
    private void showOverlayBitmap(ImageView overlay) {
        if (overlayBitmap != null) {
            overlay.setImageBitmap(overlayBitmap);
            overlay.setVisibility(View.VISIBLE);
            showProgressDialog(true);

            MobileApplication.postDelayed(hideOverlayTask, overlayDelayMs);
        }
    }

    /**
     * exiting true hides the overlay at once, clears its image before recycling the bitmap so the
     * ImageView never draws a recycled bitmap, and makes sure the content is visible. Otherwise it
     * animates by overlayMode; with NONE nothing happens and the bitmap stays cached.
     */
    private void updateOverlayVisibility(boolean exiting) {
        View webViewContainer = requireActivity().findViewById(R.id.root_container);
        View overlay = requireActivity().findViewById(R.id.root_overlay);
        if (exiting) {
            if (overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            }
            ((ImageView) overlay).setImageDrawable(null);
            releaseCachedBitmap();

            if (webViewContainer.getVisibility() != View.VISIBLE) {
                webViewContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (overlayMode == NORMAL) {
                ChildVisibilityHelper.showForward(webViewContainer, null, 0L);
                ChildVisibilityHelper.hideForward(overlay, null, 0L);
                overlayMode = NONE;
            } else if (overlayMode == BACKWARDS) {
                ChildVisibilityHelper.showBackward(webViewContainer, null, 0L);
                ChildVisibilityHelper.hideBackward(overlay, null, 0L);
                overlayMode = NONE;
            }
        }
    }


    /**
     * Posted by showOverlayBitmap and removed by endRequest and onStop; it runs
     * onHideOverlayTimeout.
     */
    Runnable hideOverlayTask = this::onHideOverlayTimeout;

    /**
     * Handles popup "action" values. MODALWINDOWOPEN and MODALWINDOWCLOSE track the modal for back
     * presses, and CLOSE ends the request and goes back. A null action throws here; processPopup's
     * catch reports it.
     */
    protected void handleModalAction(String action) {
        if (action.equals("MODALWINDOWOPEN")) {
            modalOpen = true;
        } else if (action.equals("MODALWINDOWCLOSE")) {
            modalOpen = false;

            // On an upsell page, closing the modal closes the whole screen as well.
            if (upsellPage && getActivity() instanceof AbsBaseActivity) {
                endRequest(true);
                ((AbsBaseActivity) getActivity()).onBackPressed();
            }
        }

        if (action.equals("CLOSE")) {
            if (getActivity() instanceof AbsBaseActivity) {
                endRequest(true);
                ((AbsBaseActivity) getActivity()).handleBack();
            }
        }
    }

    /**
     * Runs a script in the main page. With requestJson false the script's result is dropped.
     */
    public void evaluateScript(String script, boolean requestJson) {
        if (requestJson) {
            webView.evaluateJavascript(script, result -> parseJsonResponse(result));
        } else {
            webView.evaluateJavascript(script, null);
        }
    }

    private static void parseJsonResponse(String result) {
        JsonReader reader = new JsonReader(new StringReader(result));
        reader.setLenient(true);
    }

    /**
     * On OK, a result with extras supplies its own URI. A result without data or extras falls back
     * to the camera capture, and any other result code passes null.
     */
    private void handleFileChooserResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null)
                deliverIntentUpload(data);
            else {
                deliverUploadFallback();
            }
        } else {
            chromeClient.handleUploadMessageResult(null);
        }
    }

    /**
     * Prefers the camera capture URI held by the chrome client, then the activity's photo URI.
     * hostActivity must be an AbsBaseActivity here.
     */
    private void deliverUploadFallback() {
        if (chromeClient.getCapturedImageURI() != null) {
            chromeClient.handleUploadMessageResult(Uri.parse(chromeClient.getCapturedImageURI()));
        } else {
            String photoUri = ((AbsBaseActivity) hostActivity).getPhotoUri();
            chromeClient.handleUploadMessageResult(photoUri == null ? null : Uri.parse(photoUri));
        }
    }

    /**
     * Passes the result's data URI, or null when the result has none.
     */
    private void deliverIntentUpload(Intent data) {
        String uri = data.getDataString();
        if (uri != null) {
            chromeClient.handleUploadMessageResult(Uri.parse(uri));
        } else {
            chromeClient.handleUploadMessageResult(null);
        }
    }

    /**
     * Prefixes the script with "javascript:" and discards its result.
     */
    public void executeJavascript(String script) {
        evaluateScript("javascript:" + script, false);
    }

    /**
     * Asks the page for its client signature and navigates with it; see navigateToUrlFromJson.
     */
    public void fetchClientSignature() {
        webView.evaluateJavascript("javascript:getClientSignature();",
                result -> navigateToUrlFromJson(result));
    }

    /**
     * evaluateJavascript returns a JSON-encoded value. Only a JSON string is used: the result
     * "\"abc\"" reads as abc and loads PageActions.NavigateUrl with the main menu URL followed by
     * abc. A JSON null, a number or an unreadable result changes nothing, and the reader is always
     * closed.
     */
    private void navigateToUrlFromJson(String result) {
        JsonReader reader = new JsonReader(new StringReader(result));
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String navigateUrl = reader.nextString();
                    if (navigateUrl != null) {
                        String url = "javascript:PageActions.NavigateUrl('" + UrlProvider.INSTANCE.getDiyMainMenuUrl() + navigateUrl + "')";
                        webView.loadUrl(url);
                    }
                }
            }
        } catch (IOException e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception occurred while getting client signature");
        } finally {
            try {
                reader.close();
            } catch (IOException ioe) {
                AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception while closing the JsonReader");
            }
        }
    }

    public void onBiometricEnabledResult() {
        // Shows the spinner and clears the view model's data after the user enabled biometric
        // sign-in in the child page.
        showProgressDialog();
        viewModel.clearData();
    }

    /**
     * Only tablet layouts change. Signed-out screens use the cart layout, a fragment tagged
     * "GenAI" its own layout, and all others the default, each chosen by orientation. A failure
     * such as non-ConstraintLayout params is reported, not thrown.
     */
    private void applyLayoutForOrientation(Configuration newConfig) {
        try {
            AppConfig config = AppConfig.INSTANCE;
            if (config.isTabletLayout()) {
                if (StateFlags.instance.isSignedOut()) {
                    webView.setLayoutParams(config.applyCartLayout(
                            (ConstraintLayout.LayoutParams) webView.getLayoutParams(),
                            newConfig.orientation
                    ));
                } else if (Objects.equals(getTag(), "GenAI")) {
                    webView.setLayoutParams(config.applyGenAiLayout(
                            (ConstraintLayout.LayoutParams) webView.getLayoutParams(),
                            newConfig.orientation
                    ));

                } else {
                    webView.setLayoutParams(config.applyDefaultLayout(
                            (ConstraintLayout.LayoutParams) webView.getLayoutParams(),
                            newConfig.orientation
                    ));
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void goBackInWebView() {
        // LoadFrame.hrbx pages navigate through the interview's own PageActions.Back(), not
        // browser history. A null URL here throws, and handleBackPress's catch reports it.
        if (webView.getUrl().contains("LoadFrame.hrbx")) {
            webView.loadUrl("javascript:PageActions.Back();");
        } else {
            webView.goBack();
        }
    }

    private void dismissBiometricPrompt() {
        // A one-shot flag in the view model: the first full page load after it is set refreshes
        // MainActivity's main view.
        if (viewModel.getFlag()) {
            viewModel.setFlag(false);
            if (getActivity() instanceof MainActivity)
                ((MainActivity) requireActivity()).refreshMainView();
        }
    }

    /**
     * Returns true, after a toast, when the file is missing; onDownloadFinished stops on true.
     */
    private boolean checkFileExists(File file) {
        if (!file.exists()) {
            Toast.makeText(getActivity(), "The file does not exist! ",
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void openPdfFile(String strFileName) {
        // The file is addressed through a content URI whose authority is the package name, with
        // read permission granted to the viewer.
        Uri uri = Uri.parse("content://" + hostActivity.getPackageName() + "/" + strFileName);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.setData(uri);
        try {
            startActivity(pdfIntent);
            // Runs only when a viewer was found and started.
            DocumentDownloader.INSTANCE.postEmptyResult();

        } catch (ActivityNotFoundException e) {
            // No app can show PDFs: the "PDF not available" result goes through finishOnResume
            // along with the toast.
            finishOnResume();
            Toast.makeText(hostActivity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            AnalyticsHelper.INSTANCE.logException(e);
        }
    }

    /**
     * Starts a viewer for a downloaded file with read permission granted. When no app handles the
     * intent, the same "not available" path as for PDFs runs. With no host activity it does
     * nothing.
     */
    private void startExternalActivity(Intent intent) {
        if (hostActivity != null) {
            try {
                AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "Supporting app is installed");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "Supporting app is not installed");
                finishOnResume();
            }
        }
    }

    class WebviewJsBridge implements WebViewCallback {
        /**
         * Load errors from these hosts are ignored: they do not set loadError.
         */
        String[] ignoredErrorHosts = {"login.dotomi.com"};
        /**
         * Posted 15 s after each page start; onLoadTimeout then checks whether the page finished.
         */
        Runnable loadTimeoutTask = () -> onLoadTimeout();

        /**
         * Reacts to special finished URLs. TimedOut.hrbx while signed in shows the expired alert
         * and restarts login. LateSignOnRedirect.hrbx ends the request and goes back.
         * CloseIpadHelpCenter.hrbx inside a BlockActivity closes that screen.
         */
        private void handlePageFinishedUrl(String urlString) {
            if (urlString.contains("TimedOut.hrbx")) {
                AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "TimedOut in onPageFinished");
                if (StateFlags.instance.isSignedIn()) {
                    ExternalLinkOpener.INSTANCE.showAlertDialog(getString(R.string.error_text),
                            getString(R.string.session_expired_text), getActivity(), false, null);
                    WebviewFragment.this.restartLogin(false);
                    AppConfig.INSTANCE.resetSession();
                }
            } else if (urlString.contains("LateSignOnRedirect.hrbx")) {
                WebviewFragment.this.endRequest(true);
                if (getActivity() != null) {
                    ((AbsBaseActivity) getActivity()).handleBack();
                }
            } else if (urlString.contains("CloseIpadHelpCenter.hrbx") && getActivity() instanceof BlockActivity) {
                getActivity().finish();
            }
        }

        /**
         * Runs at each endRequest once device info was received. It hides whichever of the ATP
         * outcome or TPR upsell MainActivity shows. Only online products with a filing type that
         * is neither TFM nor NOT_SELECTED_YET get a follow-up: an ATP refresh 1.8 s later with a
         * preference flag, or a TPR upsell signature request.
         */
        private void handleUpsellTap() {
            if (((MainActivity) hostActivity).isAtpOutcomeVisible()) {
                UserDataManager consentManager = UserDataManager.INSTANCE;
                if (!consentManager.isOnlineProduct() || consentManager.getFilingType() == ProductCode.TFM
                        || consentManager.getFilingType() == ProductCode.NOT_SELECTED_YET) {
                    ((MainActivity) hostActivity).setAtpOutcomeVisible(false);
                } else {
                    ((MainActivity) hostActivity).setAtpOutcomeVisible(false);
                    AppPreferences.INSTANCE.putBoolean("hasAtpLoadedInHelpTabOnAtpOutcomeTap", true);
                    MobileApplication.postDelayed(() -> refreshAtpOutcome(), 1800);
                }
            } else if (((MainActivity) hostActivity).isTprUpsellVisible()) {
                UserDataManager consentManager = UserDataManager.INSTANCE;
                if (!consentManager.isOnlineProduct() || consentManager.getFilingType() == ProductCode.TFM
                        || consentManager.getFilingType() == ProductCode.NOT_SELECTED_YET) {
                    ((MainActivity) hostActivity).setTprUpsellVisible(false);
                } else {
                    ((MainActivity) hostActivity).setTprUpsellVisible(false);
                    requestClientSignature(MainActivityViewModel.SignatureFetchType.TPR_UP_SELL);
                }
            }
        }

        private void dismissLoadingDialog() {
            ExternalLinkOpener.INSTANCE.dismissCurrentDialog();
        }

        /**
         * Passes a script call to an ItemFilter, normally the activity, and reports any failure
         * instead of throwing.
         */
        private void executeCommand(ItemFilter filter, String command) {
            try {
                AnalyticsHelper.INSTANCE.logDebug(getTag(), "execute command: " + command);
                filter.accept("javascript:" + command);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        /**
         * Links containing "tree" are stored and the user is signed out before the link opens
         * externally; other external links just open.
         */
        private void openTreeLink(Activity activity, String url) {
            if (url.contains("tree")) {
                UserDataManager.INSTANCE.setTreeUrl(url);
                loggedOut(null);
            }
            ExternalLinkOpener.INSTANCE.showExternalLink(url, activity, null);
        }

        private String getHost(String url) {
            if (url.startsWith("http://")) {
                url = url.substring(7);
            } else if (url.startsWith("https://")) {
                url = url.substring(8);
            }
            return url.substring(0, url.indexOf("/"));
        }

        /**
         * The file name and extension come from the %7C-separated parts. Example:
         * "x%7Cy%7Cform.docx%7Cword" gives part 2 "form.docx", so the name is form; part 3 "word"
         * lacks "pdf", so the extension is docx. With fewer parts the name becomes "attachment"
         * and the extension stays pdf. The request uses the WebView's cookies for the URL.
         */
        private void downloadAttachment(String url) {
            String extension = "pdf";
            String fileName;
            try {
                fileName = url.split("%7C")[2].split("\\.")[0];
                if (!url.split("%7C")[3].contains("pdf")) {
                    extension = url.split("%7C")[2].split("\\.")[1];
                }
            } catch (Exception e) {
                fileName = "attachment";
            }
            WebviewFragment.this.showProgressDialog();
            new AttachmentDownloader(url, fileName, "application/pdf", "", CookieManager.getInstance().getCookie(url),
                    WebviewFragment.this, extension).execute(new String[0]);
        }

        /**
         * Rewrites an open-document link into a PDF request. The whole URL is lowercased and
         * "opendocument" becomes "DisplayReturnPdf"; the popup parameters are removed, the PDF
         * parameters and suffix appended, and "|" encoded as %7C. Example:
         * ".../OpenDocument.hrbx?tn=popup&fv=t&ht=f&d=1" becomes
         * ".../DisplayReturnPdf.hrbx?&d=1&DocType=EDMPDF&FV=F&HT=T" plus the suffix.
         */
        private void downloadDocument(String suffix, String documentUrl) {
            String extension = "pdf";
            String url = (documentUrl.toLowerCase().replace("opendocument", "DisplayReturnPdf")
                    .replace("tn=popup&fv=t&ht=f", "") + "&DocType=EDMPDF&FV=F&HT=T" + suffix).replace("|", "%7C");
            // The cookie is built from the session auth token, not read from the WebView's cookie
            // store.
            String cookie = "CurrentPage=../Interview/DoubleClickHandler.hrbx;TCOAUTH=" + AccountConfig.getSessionAuthToken();
            String fileName;
            try {
                fileName = url.split("%7C")[2].split("\\.")[0];
                if (!url.split("%7C")[3].contains("pdf")) {
                    extension = url.split("%7C")[2].split("\\.")[1];
                }
            } catch (Exception e) {
                fileName = "attachment";
            }
            WebviewFragment.this.showProgressDialog();
            new AttachmentDownloader(url, fileName, "application/pdf", "", cookie, WebviewFragment.this, extension)
                    .execute(new String[0]);
        }

        /**
         * Called when a page has not finished 15 s after starting. Online, it logs a
         * connection-delay event with the URL and device; offline, it shows the poor-connection
         * dialog.
         */
        private void reportConnectionDelay() {
            if (AppConfig.INSTANCE.isNetworkAvailable(WebviewFragment.this.requireContext())) {
                AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
                StringBuilder builder = new StringBuilder().append("URL: ");
                WebView view = WebviewFragment.this.webView;
                logger.logCustomEvent("connection delay alert", "url",
                        builder.append(view != null ? view.getUrl() : "null").toString(),
                        "Data", "Device Type: " + Build.MODEL.trim() + " Device OS:" + Build.VERSION.RELEASE.trim(),
                        getLogTag());
            } else {
                showPoorInternet();
            }
        }

        /**
         * Routes a popup URL in a fixed order, the first match winning; relative URLs get the base
         * URL first. It returns true only when processPopup should stop before handling "action"
         * and "execute". The DisplayPDF, block-activity and external-link branches navigate but
         * return false.
         */
        private boolean handlePopupUrl(String suffix, Activity activity, String rawUrl) throws UnsupportedEncodingException {
            String url = !rawUrl.startsWith("http") ? ServerConfig.getBaseUrl() + rawUrl : rawUrl;
            if (url.toLowerCase().contains("opendocument.hrbx?")) {
                downloadDocument(suffix, url);
                return true;
            }
            if (url.contains("DisplayReturn.hrbx")) {
                // Matches only DisplayReturn.hrbx itself; DisplayReturnPdf.hrbx URLs do not
                // contain that text and fall through to the branches below.
                String base = url.split("DisplayReturn")[0];
                // nextInt(50000) + 1 gives each request an x value from 1 to 50000. The other
                // query values are copied from the original URL's parameters, looked up by
                // lowercased name.
                int nonce = new SecureRandom().nextInt(50000) + 1;
                AppConfig config = AppConfig.INSTANCE;
                Map params = config.parseQueryParams(url);
                String query = "DisplayReturnPdf.hrbx?x=" + nonce + "&x=y.pdf&Year=" + config.getQueryValue("Year".toLowerCase(), params)
                        + "&Source=" + config.getQueryValue("Source".toLowerCase(), params) + "&DocType="
                        + config.getQueryValue("DocType".toLowerCase(), params) + "&DisplayOtherDoc="
                        + config.getQueryValue("DisplayOtherDoc".toLowerCase(), params) + "&DocName="
                        + config.getQueryValue("DocName".toLowerCase(), params) + suffix;
                String pdfUrl = base + query;
                WebviewFragment.this.new ReturnPdfTask().execute(new String[]{pdfUrl});
                return true;
            }
            // External links leave the app here, before any PDF or in-app screen checks.
            if (AppConfig.INSTANCE.isExternalLink(url)) {
                openTreeLink(activity, url);
                return true;
            }
            if (url.contains("DisplayPDF.hrbx")) {
                hiddenWebView.loadUrl(url);
            } else {
                // Links naming one of these documents that also contain ".pdf" are downloaded as
                // attachments.
                if ((url.contains("HRBO Emerald Card") || url.contains("HRBO_Emerald_Card")
                        || url.contains("HRBO_Refund Transfer") || url.contains("Amazon_RefundBonus Terms")
                        || url.contains("POM Terms") || url.contains("Amazon") || url.contains("Ts") || url.contains("Cs")
                        || url.contains("HRBO Refund Transfer_Emerald Card") || url.contains("HRBO_Refund")
                        || url.contains("Refund_Transfer") || url.contains("TaxIdentityCare_TermsandConditions")
                        || url.contains("WFAS_TCs") || url.contains("WFAS_Terms")
                        || url.contains("Electronic Communication") || url.contains("Consent")
                        || url.contains("Conditions") || url.contains("POMRegular") || url.contains("card_account")
                        || url.contains("Emerald")) && url.contains(".pdf")) {
                    downloadAttachment(url);
                    return true;
                }
                // Non-PDF links open in-app screens by kind; plain PDF links go to the download
                // listener.
                if (!url.contains("DisplayReturnPdf.hrbx") && !url.endsWith(".pdf") && !url.contains(".pdf?")) {
                    if (url.contains(UrlProvider.INSTANCE.getQuickerSupportUrl())) {
                        WebviewFragment.this.startActivityForResult(new Intent(activity, BlockActivity.class)
                                .putExtra("classname", SimpleWebviewFragment.class.getName())
                                .putExtra("shouldHideBackButton", true).putExtra("shouldShowCloseButton", true)
                                .putExtra("quickerSupport", true).putExtra("url", url + "?tn=Mobile&FV=F&HT=F"), 1109);
                    } else if (url.toLowerCase().contains("tprupsell.hrbx")) {
                        WebviewFragment.this.startActivityForResult(new Intent(activity, BlockActivity.class)
                                .putExtra("classname", SimpleWebviewFragment.class.getName())
                                .putExtra("shouldHideBackButton", true).putExtra("shouldShowCloseButton", true)
                                .putExtra("TPRUpsell", true).putExtra("url", url), 1106);
                    } else if (url.contains("OAUpsell")) {
                        // Started from the activity, not the fragment, so results for 1105 and
                        // 1111 arrive in the activity's onActivityResult.
                        WebviewFragment.this.requireActivity()
                                .startActivityForResult(new Intent(activity, BlockActivity.class)
                                        .putExtra("classname", SimpleWebviewFragment.class.getName()).putExtra("url", url)
                                        .putExtra("isUpsell", true), 1105);
                    } else if (url.toLowerCase().contains("atomicmodal.hrbx")) {
                        WebviewFragment.this.requireActivity()
                                .startActivityForResult(new Intent(activity, BlockActivity.class)
                                        .putExtra("classname", SimpleWebviewFragment.class.getName()).putExtra("url", url)
                                        .putExtra("isAtomic", true), 1111);
                    } else {
                        ExternalLinkOpener.INSTANCE.showExternalLink(url, activity, null);
                        // The page may change while the user is in the outside app, so navigation
                        // is refreshed on return.
                        WebviewFragment.this.pendingReload = true;
                    }
                } else {
                    // Passed straight to the download listener as a PDF of unknown size. That
                    // listener downloads only URLs that match its own list.
                    WebviewFragment.this.downloadHandler.onDownloadStart(url, "", "", "application/pdf", 0L);
                }
            }
            return false;
        }

        /**
         * A non-empty JSON string becomes the popup's suffix; anything else gives "".
         */
        private void readSignature(HashMap<String, String> map, JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.STRING) {
                String signature = reader.nextString();
                if (signature != null && !signature.isEmpty()) {
                    processPopup(map, signature);
                } else {
                    processPopup(map, "");
                }
            } else {
                processPopup(map, "");
            }
        }

        /**
         * Runs on the UI thread (see SetZalbetiaData) and passes the data to MainActivity's gen-AI
         * fragment.
         */
        private void applyZalbetiaData(String data) {
            ((MainActivity) WebviewFragment.this.requireActivity()).getGenAiFragment().setZalbetiaData(data);
        }

        private void reloadGenAiPage() {
            ((MainActivity) WebviewFragment.this.requireActivity()).getGenAiFragment().reloadPage();
        }

        /**
         * Opens chat and closes the gen-AI panel, in that order, on MainActivity.
         */
        private void openSalesforceChat() {
            ((MainActivity) WebviewFragment.this.requireActivity()).openChat();
            ((MainActivity) WebviewFragment.this.requireActivity()).closeGenAi();
        }

        /**
         * Closes the gen-AI panel and then shows the help center.
         */
        private void showHelpCenterFromGenAi() {
            ((MainActivity) WebviewFragment.this.requireActivity()).closeGenAi();
            ((MainActivity) WebviewFragment.this.requireActivity()).showHelpCenter();
        }

        private void logoutAfterAccountDeletion() {
            loggedOut(null);
        }

        private void performRestartLogin(boolean isLocalStorageCheckRequired) {
            WebviewFragment.this.restartLogin(isLocalStorageCheckRequired);
        }

        /**
         * Runs 15 s after the last page start on this bridge. The dialog is dismissed in every
         * case. An errored page has already been reported, so only a page still not finished on a
         * visible fragment is reported.
         */
        private void onLoadTimeout() {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "timeoutHandler Runnable");
            dismissLoadingDialog();
            if (pageErrored) {
                return;
            }
            if (!pageLoaded && isVisible()) {
                reportConnectionDelay();
            }
        }

        private void executeOnActivity(Activity activity, String command) {
            executeCommand((ItemFilter) activity, command);
        }

        /**
         * Always calls processPopup exactly once: with the signature, or with "" for a JSON null,
         * a non-string or a read failure. The reader is closed afterwards.
         */
        private void handlePopupSignature(HashMap<String, String> map, String result) {
            JsonReader reader = new JsonReader(new StringReader(result));
            reader.setLenient(true);
            try {
                if (reader.peek() != JsonToken.NULL) {
                    readSignature(map, reader);
                } else {
                    processPopup(map, "");
                }
            } catch (IOException e) {
                AnalyticsHelper.INSTANCE.logErrorWithCause("TAG", "MainActivity: IOException", e);
                processPopup(map, "");
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    AnalyticsHelper.INSTANCE.logInfo("TAG", "ignore");
                }
            }
        }

        /**
         * Opens the login URL in the browser as a new task, closes the dialog and finishes this
         * activity.
         */
        private void openInBrowser(DialogInterface dialog, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WebviewFragment.this.requireActivity().startActivity(intent);
            dialog.cancel();
            WebviewFragment.this.requireActivity().finish();
        }

        private void onFileInBrowserClicked(DialogInterface dialog, int which) {
            ServerConfig.loadLoginUrl(url -> openInBrowser(dialog, url), WebviewFragment.this.requireContext());
        }

        private void onCancelClicked(DialogInterface dialog, int which) {
            dialog.cancel();
        }

        /**
         * Blocks the app on an invalid tax type: the user can open the login page in a browser or
         * cancel. restartLogin runs as soon as the dialog shows, whichever button is pressed
         * later.
         */
        private void showInvalidTaxTypeDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.invalid_taxtype_error));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.file_in_browser),
                    (dialog, which) -> onFileInBrowserClicked(dialog, which));
            builder.setNegativeButton(getString(R.string.cancel_text),
                    (dialog, which) -> onCancelClicked(dialog, which));
            builder.create().show();
            WebviewFragment.this.restartLogin(false);
        }

        private void refreshNotifications() {
            NotificationCache.getInstance().initialize();
        }

        /**
         * Refreshes the notification cache 2 s later on the main thread.
         */
        private void scheduleNotificationRefresh() {
            MobileApplication.postDelayed(() -> refreshNotifications(), 2000);
        }

        private void refreshAtpOutcome() {
            viewModel.refreshAtpOutcome();
        }

        /**
         * Once a late sign-on redirect started, any end of request closes the hosting activity.
         */
        private void finishAfterShutdown() {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "jsi.endRequest(), mInShutdown=true");
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        /**
         * While the host activity is alive, the lost connection is only logged. With no host or a
         * finishing one, the wireless settings screen opens.
         */
        private void handleConnectionLost() {
            if (hostActivity != null && !hostActivity.isFinishing()) {
                AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
                StringBuilder builder = new StringBuilder().append("URL: ");
                WebView view = WebviewFragment.this.webView;
                logger.logCustomEvent("noconnection-call", "url",
                        builder.append(view != null ? view.getUrl() : "null").toString(), "Data",
                        "Device Type: " + Build.MODEL.trim() + " Device OS:" + Build.VERSION.RELEASE.trim(),
                        getLogTag());
                return;
            }
            startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        }

        /**
         * Receives a URL and applies the special finished-URL handling, only while online and
         * without an earlier load error.
         */
        @Override
        public void closeHelp(String url) {
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "jsi.closeHelp()");
            if (getActivity() == null) {
                logger.logError(getLogTag(), "jsi.closeHelp(), getActivity() == null");
                return;
            }
            try {
                if (online && !loadError) {
                    handlePageFinishedUrl(url);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        /**
         * Handles a popup message's "url", "action" and "execute" keys in that order; a URL route
         * returning true skips the other two. "execute" runs 100 ms later against the activity
         * captured now. Any exception, such as a null URL under "url", is reported.
         */
        public void processPopup(HashMap<String, String> map, String suffix) {
            try {
                Activity activity = getActivity();
                if (map.containsKey("url")) {
                    String url = map.get("url");
                    Objects.requireNonNull(url);
                    if (handlePopupUrl(suffix, activity, url.trim())) {
                        return;
                    }
                }
                if (map.containsKey("action")) {
                    String action = map.get("action");
                    handleModalAction(action);
                }
                if (map.containsKey("execute")) {
                    String command = map.get("execute");
                    MobileApplication.postDelayed(() -> executeOnActivity(activity, command), 100);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        /**
         * Ignored once the fragment is detached.
         */
        @Override
        public void connectionLost() {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.connectionlost()");
            if (isAdded()) {
                handleConnectionLost();
            }
        }

        @Override
        public void openMainMenu() {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).openMainMenu();
            }
        }

        /**
         * Marks the page errored first, so pageStarted and pageFinished skip their work until the
         * next deliberate load. A cache miss on the identity provider restarts login. Otherwise
         * the dialog shows when visible, and failures on ignored hosts or logout URLs do not set
         * loadError.
         */
        @Override
        public void receivedError(int errorCode, String description, String failingUrl) {
            pageErrored = true;
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "jsi.receivederror, errorCode=" + errorCode + " description=" + description);
            AppConfig config = AppConfig.INSTANCE;
            // ERR_CACHE_MISS on an IdP URL restarts login instead of showing the connection
            // dialog.
            if (!config.isNullOrEmpty(description) && description.equals("net::ERR_CACHE_MISS")
                    && !config.isNullOrEmpty(failingUrl) && failingUrl.startsWith(ServerConfig.getIdpUrl())) {
                WebviewFragment.this.restartLogin(false);
                return;
            }
            if (isVisible()) {
                showPoorInternet();
            }
            try {
                // A null failing URL throws here and is reported by the catch below.
                String host = getHost(failingUrl);
                String[] hosts = ignoredErrorHosts;
                for (String ignoredHost : hosts) {
                    if (ignoredHost.equals(host)) {
                        return;
                    }
                }
                if (failingUrl.contains("Logout?")) {
                    WebviewFragment.this.restartLogin(false);
                    return;
                }
                loadError = true;
            } catch (Exception e) {
                AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception: " + e.getMessage());
                ErrorReporter.report(e);
            }
        }

        @Override
        public void refreshDashboard() {
            if (isHostedInMainActivity()) {
                viewModel.refreshDashboard();
            }
        }

        @Override
        public boolean isPreviewCart() {
            return previewCart;
        }

        @Override
        public void resetDashboard() {
            viewModel.resetDashboard();
        }

        @Override
        public boolean isHostedInMainActivity() {
            return getActivity() != null && getActivity() instanceof MainActivity;
        }

        /**
         * Runs on a WebView background thread, so the data is passed to the gen-AI fragment on the
         * UI thread.
         */
        @JavascriptInterface
        public void SetZalbetiaData(String data) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "TXO-Zalbetia GEN_AI - SetZalbetiaData: " + data);
            requireActivity().runOnUiThread(() -> applyZalbetiaData(data));
        }

        /**
         * Fetches the page's client signature first; processPopup then receives it as the suffix
         * appended to document URLs.
         */
        @Override
        public void popup(HashMap<String, String> map) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.popup()");
            webView.evaluateJavascript("javascript:getClientSignature();", result -> handlePopupSignature(map, result));
        }

        /**
         * A new account clears any stored refresh token and biometric status.
         */
        @JavascriptInterface
        public void accountCreated(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "PING-FLOW - accountCreated: " + s);
            resetBiometricDetails();
        }

        /**
         * Shows a WebView hidden by restartLogin(true), even for an errored page. For pages
         * without error it marks the page loaded, completes a pending biometric sign-in, hides the
         * loader on the first flow step pages, and dismisses MainActivity's login overlay.
         */
        @Override
        public void pageFinished(String url) {
            if (!isAdded()) {
                AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.pagefinished() - Fragment not added");
                return;
            }
            if (webView.getVisibility() == View.GONE) {
                webView.setVisibility(View.VISIBLE);
            }
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "jsi.pagefinished()");
            if (pageErrored) {
                return;
            }
            pageLoaded = true;
            logger.logInfo(getLogTag(), "pageLoaded: " + pageLoaded);
            // a biometric check passed before the reload (HrbWebViewClient): sign in with the refresh token
            if (BiometricLoginManager.INSTANCE.getBiometricLoginPending()) {
                BiometricLoginManager.INSTANCE.setBiometricLoginPending(false);
                viewModel.authorizeToken();
            }
            // execution=e1s1 and e2s1 mark pages where MainActivity's loader is taken down.
            if (url.contains("execution=e1s1") || url.contains("execution=e2s1")) {
                ((MainActivity) requireActivity()).hideLoader();
            }
            if (requireActivity() instanceof MainActivity
                    && ((MainActivity) requireActivity()).getLoginOverlay() != null) {
                ((MainActivity) requireActivity()).getLoginOverlay().dismiss();
            }
        }

        /**
         * Treated as sign-out; the map is not read.
         */
        @Override
        public void shutdown(HashMap<String, String> map) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.shutdown()");
            WebviewFragment.this.restartLogin(false);
        }

        /**
         * Returns RESULT_OK with "isFromCart" to the screen that opened the cart, then closes it.
         */
        @JavascriptInterface
        public void closeCart() {
            if (getActivity() instanceof BlockActivity) {
                Intent intent = new Intent();
                intent.putExtra("isFromCart", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                ((BlockActivity) getActivity()).finish();
            }
        }

        /**
         * Opens the path, relative to the base URL, in a new instance of this fragment inside a
         * BlockActivity with a close button. Request code 1107 returns to the activity.
         */
        @Override
        public void learnMore(String path) {
            if (path != null && hostActivity != null && !hostActivity.isFinishing() && hostActivity != null
                    && hostActivity instanceof MainActivity) {
                ((MainActivity) hostActivity).setLearnMoreOpen(true);
                hostActivity.startActivityForResult(new Intent(hostActivity, BlockActivity.class)
                        .putExtra("classname", WebviewFragment.class.getName()).putExtra("shouldHideBackButton", true)
                        .putExtra("shouldShowCloseButton", true).putExtra("isLearnMore", true)
                        .putExtra("url", ServerConfig.getBaseUrl() + path), 1107);
            }
        }

        @Override
        public void onDataReceived(String data) {
            viewModel.onDataReceived(data);
        }

        /**
         * Uses hostActivity when the fragment is already detached, so the spinner still goes away.
         */
        @Override
        public void hideLoading() {
            if (getActivity() == null) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(WebviewFragment.this::hideProgressDialog);
                }
            } else {
                getActivity().runOnUiThread(WebviewFragment.this::hideProgressDialog);
            }
        }

        /**
         * Order matters: upsell handling runs even while transitions are ignored or a shutdown is
         * under way. After the early returns, user data loads only with a session token, and the
         * overlay ends forward.
         */
        @Override
        public void endRequest() {
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "jsi.endRequest()");
            if (AppPreferences.INSTANCE.getBoolean("is_send_device_info_call_received", false)
                    && hostActivity instanceof MainActivity) {
                handleUpsellTap();
            }
            if (ignoreTransitions) {
                logger.logError(getLogTag(), "mIgnoreTransitions=true");
                return;
            }
            if (inShutdown) {
                finishAfterShutdown();
                return;
            }
            if (AccountConfig.getSessionAuthToken() != null) {
                loadUserData();
            }
            WebviewFragment.this.endRequest(false);
        }

        public void loadUserData() {
            if (isHostedInMainActivity()) {
                viewModel.loadUserData();
            }
        }

        /**
         * Each gen-AI callback reads its string as a boolean. "true" closes a BlockActivity, or
         * closes the panel in MainActivity on the UI thread; any other value does nothing.
         */
        @JavascriptInterface
        public void genaiCloseCopilot(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "GEN_AI - genaiCloseCopilot: " + s);
            if (Boolean.parseBoolean(s) && requireActivity() instanceof BlockActivity) {
                requireActivity().finish();
            }
            if (Boolean.parseBoolean(s) && requireActivity() instanceof MainActivity) {
                requireActivity().runOnUiThread(((MainActivity) requireActivity())::closeGenAi);
            }
        }

        /**
         * Reloads the gen-AI page only when the config allows it.
         */
        @JavascriptInterface
        public void genaiExtendSession(String s) {
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "GEN_AI - genaiExtendSession: " + s);
            if (AppConfig.INSTANCE.isGenAiReloadEnabled()) {
                logger.logInfo(getLogTag(), "GEN_AI - reload web Page ");
                requireActivity().runOnUiThread(() -> reloadGenAiPage());
            }
        }

        /**
         * In a BlockActivity, the open-chat request goes back to the opener as the "openSFChat"
         * result extra; in MainActivity, chat opens directly.
         */
        @JavascriptInterface
        public void genaiInitSFChat(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "GEN_AI - genaiInitSFChat: " + s);
            if (Boolean.parseBoolean(s) && requireActivity() instanceof BlockActivity) {
                Intent intent = new Intent();
                intent.putExtra("openSFChat", true);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
            if (Boolean.parseBoolean(s) && requireActivity() instanceof MainActivity) {
                requireActivity().runOnUiThread(() -> openSalesforceChat());
            }
        }

        /**
         * Same routing as genaiInitSFChat, with the "openHelp" result extra.
         */
        @JavascriptInterface
        public void genaiOpenHelpcenter(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "GEN_AI - genaiOpenHelpcenter: " + s);
            if (Boolean.parseBoolean(s) && requireActivity() instanceof BlockActivity) {
                Intent intent = new Intent();
                intent.putExtra("openHelp", true);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
            if (Boolean.parseBoolean(s) && requireActivity() instanceof MainActivity) {
                requireActivity().runOnUiThread(() -> showHelpCenterFromGenAi());
            }
        }

        /**
         * Lets executeCommand's log lines carry the fragment's log tag.
         */
        @Override
        public String getTag() {
            return getLogTag();
        }

        /**
         * Page-driven transitions are ignored while biometric pages are shown or after a shutdown
         * redirect started.
         */
        @Override
        public void beginRequest(boolean isForward) {
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "jsi.beginRequest()");
            if (ignoreTransitions) {
                logger.logError(getLogTag(), "mIgnoreTransitions=true");
                return;
            }
            if (inShutdown) {
                logger.logError(getLogTag(), "mInShutdown=true");
                return;
            }
            WebviewFragment.this.onBeginRequest(isForward);
        }

        @Override
        public void manageMyAccount(HashMap<String, String> map) {
            openManageMyAccount();
        }

        @JavascriptInterface
        public void initContextualHelp(String strNamespace, String strPageName) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "strNamespace=" + strNamespace + ", strPageName=" + strPageName);
            ((MainActivity) requireActivity()).showContextualHelp(strNamespace, strPageName);
        }

        /**
         * Clears stored refresh and widget tokens and the session, then signs out on the UI thread
         * when hosted in MainActivity.
         */
        @JavascriptInterface
        public void isAccountDeleted(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "PING-FLOW - isAccountDeleted: " + s);
            resetBiometricDetails();
            AppPreferences prefs = AppPreferences.INSTANCE;
            prefs.putString("peek-token", "");
            prefs.putString("peek-token-widget", "");
            prefs.putString("refund_pod_data_ui_for_widget", "");
            AccountConfig.clearSession();
            if (getActivity() instanceof MainActivity) {
                getActivity().runOnUiThread(() -> logoutAfterAccountDeletion());
            }
        }

        /**
         * Starts the client's biometric authentication when the device supports it; otherwise
         * shows the unsupported alert.
         */
        @JavascriptInterface
        public void isBiometricInitiated(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "PING-FLOW - isBiometricInitiated: " + s);
            if (AppConfig.INSTANCE.isBiometricSupported(requireContext())) {
                hrbClient.authenticateUser(Boolean.TRUE);
            } else {
                ExternalLinkOpener.INSTANCE.showAlertDialog(MobileApplication.getInstance().getString(R.string.biometric_error_title),
                        MobileApplication.getInstance().getString(R.string.biometric_error_body),
                        requireContext(), false, null);
            }
        }

        /**
         * On a signed-in ping, an enabled biometric state with a stored refresh token is reset. A
         * pending auto-login flag is also cleared along with the biometric details.
         */
        @JavascriptInterface
        public void isLoggedIn(String s) {
            AnalyticsHelper logger = AnalyticsHelper.INSTANCE;
            logger.logInfo(getLogTag(), "PING-FLOW - isLoggedIn: " + s);
            AppPreferences prefs = AppPreferences.INSTANCE;
            if (prefs.getBiometricStatus() == BiometricLoginManager.BiometricState.ENABLED && !prefs.getString("refresh-token", "").equals("")) {
                resetBiometricDetails();
            }
            String tag = getLogTag();
            BiometricLoginManager autofill = BiometricLoginManager.INSTANCE;
            logger.logInfo(tag, "hasEULAPrompt: " + autofill.getAutoLogin());
            if (autofill.getAutoLogin()) {
                resetBiometricDetails();
                autofill.setAutoLogin(false);
            }
        }

        /**
         * "true" tells MainActivity the return was submitted; anything else is ignored.
         */
        @JavascriptInterface
        public void isTPRSubmittedToBWO(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "PING-FLOW - isTPRSubmittedToBWO: " + s);
            if (Boolean.parseBoolean(s) && requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).onTprSubmitted();
            }
        }

        /**
         * Hides the loader. An enabled biometric state with a stored token is reset when
         * biometrics are no longer marked available.
         */
        @JavascriptInterface
        public void isULPageLoaded(String s) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "PING-FLOW - isULPageLoaded: " + s);
            if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).hideLoader();
            }
            AppPreferences prefs = AppPreferences.INSTANCE;
            if (prefs.getBiometricStatus() == BiometricLoginManager.BiometricState.ENABLED && !prefs.getString("refresh-token", "").equals("")
                    && !prefs.getBoolean("isBiometricAvailable", false)) {
                resetBiometricDetails();
            }
        }

        @Override
        public void trackScreen(JSONObject object) {
            try {
                object.has("screenName");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        public void setScreenTitle(String title) {
            ((MainActivity) hostActivity).setScreenTitle(title);
        }

        /**
         * "gualogout" equal to "true" restarts login through the IdP logout page with the WebView
         * hidden. Any other value, no key or no map restarts login with cookies cleared. Example:
         * {"gualogout":"yes"} gives false. The restart is posted to the main thread.
         */
        @Override
        public void loggedOut(HashMap<String, String> map) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.loggedout()");
            viewModel.clearUserSession();
            boolean guaLogout;
            if (map != null) {
                map.containsKey("reason");
                if (map.containsKey("gualogout")) {
                    guaLogout = Objects.equals(map.get("gualogout"), "true");
                } else {
                    guaLogout = false;
                }
            } else {
                guaLogout = false;
            }
            boolean restart = guaLogout;
            MobileApplication.post(() -> performRestartLogin(restart));
        }

        /**
         * Ends the overlay immediately, then opens the OCR tutorial only on devices with a camera;
         * otherwise an alert explains why.
         */
        @Override
        public void ocrCapture() {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.ocrcapture()");
            try {
                WebviewFragment.this.endRequest(true);
                if (requireActivity().getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    Intent intent = new Intent(getActivity(), BlockActivity.class);
                    intent.putExtra("classname", OcrTutorialFragment.class.getName());
                    intent.putExtra("uses-title", false);
                    intent.putExtra("isFromOcr", true);
                    startActivity(intent);
                } else {
                    ExternalLinkOpener.INSTANCE.showAlertDialog(null, getString(R.string.no_camera_detected_error),
                            getActivity(), false, null);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }

        @Override
        public void navigateTo(String destination) {
            if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).navigateTo(destination);
            }
        }

        @Override
        public void updateHeader(String header) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).updateHeader(header);
            }
        }

        @JavascriptInterface
        public void openHelp() {
            if (getActivity() instanceof MainActivity) {
                getActivity().runOnUiThread(((MainActivity) getActivity())::showHelpCenter);
            }
        }

        @Override
        public boolean isModalOpen() {
            return modalOpen;
        }

        /**
         * A page that contains both login-error markers is tracked as blocked and the
         * invalid-tax-type dialog is posted to the main thread.
         */
        @JavascriptInterface
        public void processHTML(String html) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.processHTML()");
            if (html != null) {
                try {
                    if (html.contains("iPadLoginError") && html.contains("InValidTaxType")) {
                        AnalyticsTracker.INSTANCE.trackEvent("mobilenative.loginblocked", "");
                        MobileApplication.post(() -> showInvalidTaxTypeDialog());
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }

        @Override
        @JavascriptInterface
        public void processOuterHTML(String html) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.processOuterHTML()");
        }

        /**
         * Records that device info was received, which lets endRequest handle upsells and which
         * restartLogin clears. It then relayouts, informs the view model and loads user data when
         * a session token exists. The new thread only posts the 2 s delayed notification refresh.
         */
        @Override
        public void sendDeviceInfo() {
            ((MainActivity) hostActivity).hideLoader();
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.senddeviceinfo()");
            AppPreferences.INSTANCE.putBoolean("is_send_device_info_call_received", true);
            applyLayoutForOrientation(getResources().getConfiguration());
            viewModel.onDeviceInfoSent();
            if (AccountConfig.getSessionAuthToken() != null) {
                loadUserData();
            }
            new Thread(() -> scheduleNotificationRefresh()).start();
        }

        @Override
        public void setCurrentPage(String page) {
            ((MainActivity) hostActivity).setCurrentPage(page);
        }

        /**
         * Receives the text of a blob download from the script in handleDownloadStart and hands it
         * to the hosting activity to save.
         */
        @JavascriptInterface
        public void readBlob(String blob) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "GEN_AI - readBlob: " + blob);
            if (requireActivity() instanceof BlockActivity) {
                try {
                    ((BlockActivity) requireActivity()).launchSaveDialog(blob);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).saveBlob(blob);
            }
        }

        /**
         * LateSignOnRedirect.hrbx starts the shutdown state, and the login page behind a sign-in
         * prompt disables MainActivity's navigation. Unless the page errored, the 15 s timer
         * restarts: removing first means only the latest start is timed.
         */
        @Override
        public void pageStarted(String url) {
            if (!isAdded()) {
                AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.pagestarted() - Fragment not added");
                return;
            }
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "jsi.pagestarted()");
            if (url.contains("LateSignOnRedirect.hrbx")) {
                inShutdown = true;
            }
            if (url.contains("LoginRegistration.hrbx") && requireActivity() instanceof MainActivity
                    && StateFlags.instance.isSignedInWithPrompt()) {
                ((MainActivity) requireActivity()).setNavigationEnabled(false);
            }
            if (pageErrored) {
                return;
            }
            pageLoaded = false;
            handler.removeCallbacks(loadTimeoutTask);
            handler.postDelayed(loadTimeoutTask, 15000L);
        }

        /**
         * Transitions are ignored while the face page is shown, so page requests do not overlay
         * it. The add allows state loss because the call may come after state was saved.
         */
        @Override
        public void showBiometricPage() {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "showBiometricPage");
            ignoreTransitions = true;
            getChildFragmentManager().beginTransaction()
                    .add(R.id.biometric_view_container, new BiometricFaceFragment(), "BiometricPage").commitAllowingStateLoss();
        }

        @Override
        public void openHelpCenter() {
            openHelp();
        }

        @Override
        public void setWebState(Boolean state) {
            viewModel.setWebState(state);
        }

        @Override
        public boolean isChatActive() {
            return hostActivity != null && hostActivity instanceof MainActivity && ((MainActivity) hostActivity).isChatActive();
        }

        /**
         * Only a "stop-chat" event changes state: it marks chat inactive in the view model.
         */
        @Override
        public void handleChatEvent(String event) {
            if (event.contains("stop-chat")) {
                viewModel.setChatActive(false);
            }
        }

        /**
         * Opens the URL in a simple web view screen, marked as not a preview cart, when the host
         * is alive.
         */
        @Override
        public void openUrlInBlockActivity(String url) {
            if (hostActivity != null && url != null && !hostActivity.isFinishing()) {
                startActivity(new Intent(hostActivity, BlockActivity.class)
                        .putExtra("classname", SimpleWebviewFragment.class.getName()).putExtra("url", url)
                        .putExtra("isPreviewCart", false));
            }
        }

        @Override
        public void showPoorInternet() {
            WebviewFragment.this.showPoorInternet();
        }
    }

    public void reloadPage() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "reloadPage()");
        webView.reload();
    }


    /**
     * Casts the activity to MainActivity whenever one is attached.
     */
    protected void updateNavigation() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "updateNavigation()");
        if (getActivity() != null) {
            ((MainActivity) getActivity()).updateNavigationState();
        }
    }

    /**
     * Removes the face page if present and turns transitions back on in every case.
     */
    public void hideBiometricPage() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "hideBiometricPage");
        Fragment dialog = getChildFragmentManager().findFragmentByTag("BiometricPage");
        FragmentManager fm = getChildFragmentManager();
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commit();
        }
        ignoreTransitions = false;
    }

    /**
     * Runs 3 s after showBiometricSuccess through a posted task, possibly after state was saved,
     * hence the state-loss commit.
     */
    public void hideBiometricSuccessPage() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "hideBiometricSuccessPage");
        Fragment dialog = getChildFragmentManager().findFragmentByTag("BiometricSuccessPage");
        FragmentManager fm = getChildFragmentManager();
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
        ignoreTransitions = false;
    }


    /**
     * Returns the app to a signed-out login page. It resets autofill counters, the view model
     * session, preferences, notifications, flags, the account session, the current return and the
     * domain. It then loads the login URL through loadLogoutUrl and reinstalls the user agent and
     * client. isLocalStorageCheckRequired true goes through the IdP logout with the WebView hidden
     * until pageFinished; false removes all cookies. Failures are logged and reported.
     */
    public void restartLogin(boolean isLocalStorageCheckRequired) {
        BiometricLoginManager autofill = BiometricLoginManager.INSTANCE;
        autofill.setRetryCount(0);
        autofill.setLoginReady(false);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "restartLogin(): " + isLocalStorageCheckRequired);
        try {
            if (isLocalStorageCheckRequired) {
                // The WebView stays hidden and the loader stays on until pageFinished shows it
                // again.
                webView.setVisibility(View.GONE);
                if (loadingListener != null)
                    loadingListener.onLoadingChanged(true);
            }

            viewModel.clearUserSession();
            AppPreferences appPreferences = AppPreferences.INSTANCE;
            appPreferences.setUserToken("");
            appPreferences.setSessionActive(true);
            appPreferences.setOnboardingState(false);

            NotificationCache.getInstance().reset();

            StateFlags.instance.reset();

            AccountConfig.clearSession();
            TaxPrepMobileObjects.getInstance().clearCurrentReturn();
            ServerConfig.setDomain(null);

            appPreferences.putString("IsExtension", "False");
            appPreferences.putBoolean("is_send_device_info_call_received", false);
            appPreferences.putBoolean("is_store_device_info_and_block_care_id_invoked", false);

            // The login URL arrives through a callback; loadLogoutUrl decides whether to wrap it
            // in a logout.
            ServerConfig.loadLoginUrl(url -> loadLogoutUrl(isLocalStorageCheckRequired, url), requireContext());
            webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
            webView.setWebViewClient(hrbClient);
            updateNavigation();

            if (getActivity() != null) {
                ((MainActivity) getActivity()).setNavigationEnabled(true);
                // the login page in front: the dashboard and panels over it go, and so does an unanswered face screen
                ((MainActivity) getActivity()).showHomeScreen();
                hideBiometricPage();
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception: " + e.getMessage());
            ErrorReporter.report(e);
        }
    }

    /** The notification opt-in left in the personal-info flow: back from it to this web view, navigation on again. */
    public void onNotificationSkipped() {
        ((AbsBaseActivity) requireActivity()).popBackStackSafely(true);
        // Reports the navigation state to MainActivity after the back stack pop.
        updateNavigation();
    }

    public void resetMainNavigation() {
        ((MainActivity) requireActivity()).showHomeTab();
    }

    /**
     * JSONObject.quote turns the data into a quoted, escaped string literal, so quotes in the data
     * cannot break the call. Example: a'b is sent as "a'b". The log line shows the unquoted form.
     */
    public void setZalbetiaData(String data) {
        AnalyticsHelper.INSTANCE.logInfo("TXO-Zalbetia", "javascript:PageActions.SetZalbetiaDataForMobile('" + data + "');");
        try {
            webView.evaluateJavascript(
                    "javascript:PageActions.SetZalbetiaDataForMobile(" + JSONObject.quote(data) + ");",
                    null);
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception: " + e);
        }
    }

    /**
     * A plain load: no overlay and no reset of pageErrored, unlike loadUrlWithTracking.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onDownloadFinished(String fileName, String dir) {

        hideProgressDialog();

        if (checkFileExists(new File(dir, fileName))) {
            return;
        }

        String extension = fileName.split("\\.")[1];
        Uri uri = Uri.parse("content://" + hostActivity.getPackageName() + "/" + fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // First match wins, and matches are substring checks: "docx" already matches "doc", and
        // "xlsx" matches "xls".
        if (extension.toLowerCase().contains("doc") || extension.toLowerCase().contains("docx")) {
            // Word document
            intent.setDataAndType(uri, "application/msword");
        } else if (extension.toLowerCase().contains("pdf")) {
            // To view pdf content
            intent.setDataAndType(uri, "application/pdf");
        } else if (extension.toLowerCase().contains("ppt") || extension.toLowerCase().contains("pptx")) {
            // To Power point files
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (extension.toLowerCase().contains("xls") || extension.toLowerCase().contains("xlsx")) {
            // To Excel Files
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (extension.toLowerCase().contains("zip") || extension.toLowerCase().contains("rar")) {
            // To attach Archive or Compressed files
            intent.setDataAndType(uri, extension.toLowerCase().contains("zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (extension.toLowerCase().contains("rtf")) {
            // RTF file
            intent.setDataAndType(uri, "application/rtf");
        } else if (extension.toLowerCase().contains("gif")) {
            // Gif image type
            intent.setDataAndType(uri, "image/gif");
        } else if (extension.toLowerCase().contains("jpg") || extension.toLowerCase().contains("jpeg") || extension.toLowerCase().contains("png")) {
            // To Jpg and Png Files
            intent.setDataAndType(uri, extension.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
        } else {
            intent.setDataAndType(uri, "*/*");
        }

        startExternalActivity(intent);
    }

    /**
     * Logs the enable event, swaps the face page for the success page with transitions ignored,
     * and removes the success page after 3 s.
     */
    public void showBiometricSuccess() {
        biometricBundle.putString("location", AppConfig.INSTANCE.getLocation());
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "BIOMETRIC_ANALYTICS Enabled: " + biometricBundle.getString("location"));
        Objects.requireNonNull(AppConfig.INSTANCE.getFirebaseAnalytics()).logEvent("Biometric_enabled", biometricBundle);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "showBiometricSuccessPage");
        hideBiometricPage();
        ignoreTransitions = true;
        getChildFragmentManager().beginTransaction()
                .add(R.id.biometric_view_container, new BiometricSuccessFragment(), "BiometricSuccessPage")
                .commit();

        MobileApplication.postDelayed(this::hideBiometricSuccessPage, 3000);
    }

    /**
     * The connection dialog's retry button calls onRetryClicked.
     */
    public void showPoorInternet() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "showPoorInternet()");
        if (requireActivity() instanceof AbsBaseActivity) {
            ((AbsBaseActivity) requireActivity()).showConnectionErrorDialog(this::onRetryClicked);
        }
    }

    /**
     * Tracks the price-preview page, then fetches the client signature; processJsonCommand opens
     * the matching screen for requestCode.
     */
    public void openPricePreview(int requestCode) {
        AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.trackPage("price prev", "WebviewFragment");
        tracker.trackPageView("price prev");
        webView.evaluateJavascript("javascript:getClientSignature();",
                result -> processJsonCommand(requestCode, result));
    }

    /**
     * The navigation result starts the showBiometricLoading chain, which reveals
     * XFormatTextBlock16 about 4 s later.
     */
    public void openBlockMoney() {
        webView.evaluateJavascript("javascript:PageActions.NavigateUrl('FentaFen.TaxApplication.Presentation.BlockMoney/BMStandAloneStartPage.hrbx?Flow=LeftMenu&PageAction=Process&Action=Next');",
                this::showBiometricLoading);
    }

    /**
     * Navigates to the main menu and starts the showRevealLoading chain.
     */
    public void openNavigationPage() {
        String script = "javascript:PageActions.NavigateUrl('" + UrlProvider.INSTANCE.getDiyMainMenuUrl() + "');";
        webView.evaluateJavascript(script, this::showRevealLoading);
    }

    public void cancelFileUpload() {
        chromeClient.handleUploadMessageResult(null);
    }

    /**
     * Online, it reloads the current URL with pageErrored cleared, or the login URL when no page
     * loaded yet. Offline, it shows the dialog again.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "Retry Clicked");
        if (AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
            if (webView.getUrl() != null) {
                pageErrored = false;
                webView.loadUrl(webView.getUrl());
            } else {
                ServerConfig.loadLoginUrl(this::loadUrlFromCallback, requireContext());
            }
        } else {
            showPoorInternet();
        }
    }

    /**
     * Only TRUE shows the spinner; FALSE and null hide it.
     */
    private void setLoadingVisible(Boolean visible) {
        if (Boolean.TRUE.equals(visible)) {
            showProgressDialog(true);
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Observes the view model's download result. The spinner is hidden for every state, and only a
     * named PDF is opened.
     */
    private void handleDownloadedDocument(DownloadFile state) {
        hideProgressDialog();
        if (state != null) {
            if (state.getFileType().equals("pdf") && !state.getName().isEmpty()) {
                openPdfFile(state.getName());
            }
        }
    }

    /**
     * The files directory is read before the script runs and passed along to the view model with
     * the signature.
     */
    private void requestClientSignature(MainActivityViewModel.SignatureFetchType type) {
        File dir = MobileApplication.getInstance().getFilesDir();
        webView.evaluateJavascript(
                "javascript:getClientSignature();",
                signature -> handleClientSignatureFile(type, dir, signature)
        );
    }

    public void openManageMyAccount() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "manageMyAccount()");
        // Sets the overlay time for the manage-account transition to 2000 ms.
        overlayDelayMs = 2000;
        loadUrlWithTracking("javascript:OpenManageMyAccount('global',this);");
    }

    /**
     * With the local-storage flag, the login URL becomes the URL-encoded return target of the IdP
     * logout and cookies stay. Example: a?b=c is encoded as a%3Fb%3Dc. Without it, all cookies are
     * removed and the login page loads directly. When mobile logout is required, the flag sends it
     * to MobileLogOut.hrbx instead.
     */
    private void loadLogoutUrl(boolean isLocalStorageCheckRequired, String url) {
        if (isLocalStorageCheckRequired) {
            try {
                url = ServerConfig.getIdpUrl() + "/idp/Authn/Logout?return=" + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AnalyticsHelper.INSTANCE.logException(e);
            }
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }

        if (AppConfig.INSTANCE.isMobileLogoutRequired() && isLocalStorageCheckRequired) {
            url = ServerConfig.getBaseUrl() + "/fentafen/Authentication/MobileLogOut.hrbx";
        }

        webView.loadUrl(url);
        // A fresh login page starts with no load error and no modal.
        loadError = false;
        modalOpen = false;
    }

    private void refocusWebView() {
        webView.requestFocus();
    }

    /**
     * Focus is taken back 100 ms after the load starts.
     */
    private void loadUrlAndRefocus(String loadUrl) {
        webView.loadUrl(loadUrl);
        MobileApplication.postDelayed(this::refocusWebView, 100);
    }

    /**
     * Reads the page's client signature result; only a JSON string opens a screen. The reader is
     * closed in every case.
     */
    private void processJsonCommand(int requestCode, String result) {
        JsonReader reader = new JsonReader(new StringReader(result));
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                openBlockActivityForCode(requestCode, reader);
            }
        } catch (IOException e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception occurred while getting client signature");
        } finally {
            try {
                reader.close();
            } catch (IOException ioe) {
                AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception while closing the JsonReader");
            }
        }
    }

    /**
     * Closes the modal in the page and updates the modal state the same way a close message would.
     */
    private void closeModalWindow() {
        webView.loadUrl("javascript:CloseModal();");
        handleModalAction("MODALWINDOWCLOSE");
    }

    /**
     * Opens the screen for a plan code only when the fragment and its host are alive. 1101 starts
     * from the fragment, so its result returns here; 1104 and 1105 start from the activity. Any
     * other code only logs.
     */
    private void openBlockActivityForCode(int requestCode, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.STRING) {
            String planCode = reader.nextString();
            if (planCode != null && hostActivity != null && isAdded() && !hostActivity.isFinishing()) {
                String json;
                switch (requestCode) {
                    case 1101:
                        json = (UrlProvider.INSTANCE.buildUrl("cart", planCode));
                        startActivityForResult(
                                new Intent(hostActivity, BlockActivity.class)
                                        .putExtra("classname", WebviewFragment.class.getName())
                                        .putExtra("url", json).putExtra("isPreviewCart", true),
                                requestCode);
                        break;
                    case 1104:
                        json = (UrlProvider.INSTANCE.buildUrl("plus", planCode));
                        requireActivity().startActivityForResult(
                                new Intent(hostActivity, BlockActivity.class)
                                        .putExtra("classname", SimpleWebviewFragment.class.getName())
                                        .putExtra("url", json).putExtra("isPlusUpsell", true),
                                requestCode);
                        break;
                    case 1105:
                        json = (UrlProvider.INSTANCE.buildUrl("upsell", planCode));
                        requireActivity().startActivityForResult(
                                new Intent(hostActivity, BlockActivity.class)
                                        .putExtra("classname", SimpleWebviewFragment.class.getName())
                                        .putExtra("url", json).putExtra("isUpsell", true),
                                requestCode);
                        break;
                    default:

                        AnalyticsHelper.INSTANCE.logInfo("TAG", "PreviewCart");
                        break;
                }
            }
        }
    }

    /**
     * Returns true when back was consumed. Checks run in order: gen-AI panel, disabled back (sign
     * out), then WebView history, where a modal is closed first. Otherwise the base class decides.
     */
    @Override
    public boolean handleBackPress() {
        if (handleGenAiBack()) {
            return true;
        } else {
            if (!backEnabled) {
                try {
                    if (getActivity() instanceof ItemFilter) {
                        ((ItemFilter) getActivity()).accept("signout");
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }

                return true;
            }

            try {
                if (getActivity() != null && webView.canGoBack()) {
                    if (modalOpen) {
                        closeModalWindow();
                    } else {
                        if (StateFlags.instance.isSignedIn()) {
                            goBackInWebView();
                        } else {
                            webView.goBack();
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return super.handleBackPress();
    }

    /**
     * Closes the gen-AI panel when MainActivity shows it and reports back as consumed; any failure
     * counts as not consumed.
     */
    private boolean handleGenAiBack() {
        try {
            if (requireActivity() instanceof MainActivity && ((MainActivity) requireActivity()).isGenAiOpen()) {
                ((MainActivity) requireActivity()).closeGenAi();
                return true;
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "Exception in GenAi" + e);
        }
        return false;
    }

    /**
     * The single-pane header shows the title only for data-security or receipt views or the ".Com
     * Help" title. A missing header view is logged, not thrown.
     */
    private void updateHeaderTitle(String title, Boolean isViewReceipt, Boolean isDataSecurity) {
        try {
            if (isDataSecurity || isViewReceipt) {
                ((TextView) requireActivity().findViewById(R.id.txtSinglePaneHeader)).setText(title);
            }

            if (title != null) {
                if (title.contentEquals(".Com Help"))
                    ((TextView) requireActivity().findViewById(R.id.txtSinglePaneHeader)).setText(title);
            }
        } catch (Exception e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), e.toString());
        }
    }

    private void loadUrlFromCallback(String url) {
        AnalyticsHelper.INSTANCE.logInfo("dev", url);
        pageErrored = false;
        webView.loadUrl(url);
    }

    /**
     * Loads the login page at once when settings exist; otherwise timeoutCheck polls every second.
     */
    private void loadInitialPage() {
        if (TaxPrepMobileObjects.getInstance().getSettings() != null) {
            ServerConfig.loadLoginUrl(this::loadUrlAndRefocus, requireContext());
        } else {
            MobileApplication.postDelayed(timeoutCheck, 1000);
        }
    }

    private static void parseJsonQuiet(String s) {
        JsonReader reader = new JsonReader(new StringReader(s));
        reader.setLenient(true);
    }

    /**
     * Success shows the biometric success page; failure shows the refresh-token error and removes
     * the face page.
     */
    private void handleRefreshTokenResult(Boolean isLoginSuccess) {
        if (Boolean.TRUE.equals(isLoginSuccess)) {
            showBiometricSuccess();
        } else {
            ExternalLinkOpener.INSTANCE.showAlertDialog(MobileApplication.getInstance().getString(R.string.error_text),
                    MobileApplication.getInstance().getString(R.string.refresh_token_failed),
                    getActivity(), false, null);
            hideBiometricPage();
        }
    }

    /**
     * Hides the spinner before acting on the result, both on success and on failure.
     */
    private void onRefreshTokenResult(Boolean isLoginSuccess) {
        hideProgressDialog();
        handleRefreshTokenResult(isLoginSuccess);
    }

    /**
     * Success submits the stored authCode as the refresh token to the LoginRegistration page
     * through JSAction.CustomAction. Failure hides the loader, logs the event, shows the
     * auto-login or expired message, and clears the biometric details.
     */
    private void handleBiometricLoginResult(Boolean isLoginSuccess) {
        if (Boolean.TRUE.equals(isLoginSuccess)) {
            biometricBundle.putString("location", AppConfig.INSTANCE.getLocation());
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "BIOMETRIC_ANALYTICS Login-Success: " + biometricBundle.getString("location"));
            Objects.requireNonNull(AppConfig.INSTANCE.getFirebaseAnalytics()).logEvent("Biometric_login_success", biometricBundle);
            String js = "javascript:controller.PageName=\"../FentaFen/Login/LoginRegistration.hrbx\";JSAction.CustomAction('Submit', { refreshToken: '" + AppPreferences.INSTANCE.getString("authCode", "") + "' });";
            // The script carries the refresh token, so only a marker is logged
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "JAVASCRIPT: LoginRegistration refresh token submit");
            webView.evaluateJavascript(js, result -> parseJsonQuiet(result));
        } else {
            ((MainActivity) hostActivity).hideLoader();
            biometricBundle.putString("location", AppConfig.INSTANCE.getLocation());
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "BIOMETRIC_ANALYTICS Login-Failed: " + biometricBundle.getString("location"));
            Objects.requireNonNull(AppConfig.INSTANCE.getFirebaseAnalytics()).logEvent("Biometric_login_token_failed", biometricBundle);
            if (BiometricLoginManager.INSTANCE.getAutoLogin()) {
                ExternalLinkOpener.INSTANCE.showAlertDialog(null,
                        MobileApplication.getInstance().getString(R.string.has_eula_prompt_true),
                        getActivity(), false, null);
            } else {
                ExternalLinkOpener.INSTANCE.showAlertDialog(MobileApplication.getInstance().getString(R.string.error_text),
                        MobileApplication.getInstance().getString(R.string.refresh_token_expired),
                        getActivity(), false, null);
            }
            resetBiometricDetails();
        }
    }

    private void applyUserAgentSetting() {
        webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
    }

    /**
     * Preview-cart and upsell screens show the spinner from the start.
     */
    private void applyArgumentFlags(Bundle b) {
        if (b.getBoolean("isPreviewCart", false)) {
            previewCart = true;
            showProgressDialog(true);
        }
        boolean isUpsell = b.getBoolean("isUpsell", false);
        if (isUpsell) {
            showProgressDialog(true);
        }
    }

    /**
     * Any non-null value from the user LiveData marks user data as present; null is ignored.
     */
    private void handleSessionStatus(ConsentManager consentManager) {
        if (consentManager != null) {
            try {
                setUserDataFlag(hostActivity, true);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Writes to the default shared preferences; apply() stores asynchronously.
     */
    public static void setUserDataFlag(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("UserDataKey", value);
        editor.apply();
    }

    /**
     * Shows the spinner for every progress event, whatever the value.
     */
    private void onLoadingChanged(Boolean result) {
        showProgressDialog();
    }

    private void triggerNextPage() {
        webView.loadUrl("javascript:PageActions.Next();");
    }

    /**
     * Sets overlayDelayMs to 0 so the page's next beginRequest draws no overlay, triggers the
     * page's Notify action and shows the import success fragment.
     */
    private void notifyPurchaseComplete() {
        overlayDelayMs = 0;
        pageErrored = false;
        webView.loadUrl("javascript:JSAction.CustomAction('Notify');");
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            ImportSuccessFragment successFragment = new ImportSuccessFragment();
            manager.beginTransaction().add(successFragment, "fragment_success").commitAllowingStateLoss();
        }
    }

    /**
     * The host indicator is on until progress reaches 100. At 100 it turns off and the one-shot
     * biometric prompt flag is checked.
     */
    private void onLoadProgress(int progress) {
        if (loadingListener != null) {
            if (progress == 100) {
                loadingListener.onLoadingChanged(false);
                dismissBiometricPrompt();
            } else {
                loadingListener.onLoadingChanged(true);
            }
        }
    }

    /**
     * Recycles the screenshot unless it already was, then drops the reference. Errors are reported
     * so teardown goes on.
     */
    private void releaseCachedBitmap() {
        try {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            overlayBitmap = null;
        } catch (Throwable t) {
            ErrorReporter.report(t);
        }
    }

    /**
     * A JSON string result goes to the view model with the fetch type and files directory;
     * anything else is ignored.
     */
    private void handleClientSignatureFile(MainActivityViewModel.SignatureFetchType type, File fileDir, String signature) {
        JsonReader reader = new JsonReader(new StringReader(signature));
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String responseJson = reader.nextString();
                    if (responseJson != null) {
                        viewModel.onClientSignatureFetched(type, responseJson, fileDir);
                    }
                }
            }
        } catch (IOException e) {
            AnalyticsHelper.INSTANCE.logError(getLogTag(), "Exception occured while getting client signature");
        }
    }

    /**
     * Downloads the return PDF whose address it is given into the app's files; the result comes
     * back through the view model's download state, which opens the file. The download itself runs
     * off the main thread (DocumentDownloader).
     */
    class ReturnPdfTask {
        /**
         * Shows the spinner and starts the download. Only a missing URL or detached fragment hides
         * it here; otherwise handleDownloadedDocument hides it.
         */
        void execute(String... urls) {
            showProgressDialog();
            if (urls.length > 0 && urls[0] != null && isAdded()) {
                viewModel.downloadPdf(MobileApplication.getInstance().getFilesDir(), urls[0]);
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * Marks or unmarks the WebView as confidential, only when MainActivity has the mode on and the
     * NormeRel SDK is connected.
     */
    public void applyConfidentialMode(Boolean isConfidential) {
        if (Boolean.TRUE.equals(((MainActivity) requireActivity()).isConfidentialModeEnabled()) &&
                NormeRel.connectionState() instanceof NormeRel.ConnectionState.Connected) {
            if (Boolean.TRUE.equals(isConfidential)) {
                NormeRel.setConfidential(webView, true);
            } else {
                NormeRel.unsetConfidential(webView, true);
            }
        }
    }

    /**
     * Shows XFormatTextBlock16 and turns the host loading indicator off, the last step of the
     * openBlockMoney chain.
     */
    private void hideBiometricTextBlock() {
        webView.evaluateJavascript(
                "document.getElementById('XFormatTextBlock16').style = 'display: block;';",
                null
        );
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(false);
        }
    }

    /**
     * "-ENABLED" continues the enable flow. "-SKIPPED" logs, stores SKIPPED and removes the face
     * page. Any other value, null included, only removes the page.
     */
    private void onBiometricFragmentResult(String key, Bundle bundle) {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "onFragmentResult()");
        String biometricStatusKey = bundle.getString("biometricStatusKey");
        if ("-ENABLED".equals(biometricStatusKey)) {
            onBiometricEnabledResult();
        } else if ("-SKIPPED".equals(biometricStatusKey)) {
            biometricBundle.putString("location", AppConfig.INSTANCE.getLocation());
            AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "BIOMETRIC_ANALYTICS skipped: " + biometricBundle.getString("location"));
            Objects.requireNonNull(AppConfig.INSTANCE.getFirebaseAnalytics()).logEvent("Biometric_skipped", biometricBundle);
            AppPreferences.INSTANCE.setBiometricStatus(BiometricLoginManager.BiometricState.SKIPPED);
            hideBiometricPage();
        } else {
            hideBiometricPage();
        }
    }

    /**
     * Clears the stored refresh token and biometric status, then refreshes the user agent, which
     * is read again from AppConfig.
     */
    private void resetBiometricDetails() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "resetBiometricDetails()");
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.putString("refresh-token", "");
        prefs.setBiometricStatus(BiometricLoginManager.BiometricState.NONE);
        scheduleUserAgentUpdate();
    }

    /**
     * Posting to the WebView moves the settings change to the UI thread; callers include
     * JavaScript interface methods on a background thread.
     */
    private void scheduleUserAgentUpdate() {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "updateWebViewUserAgent()");
        webView.post(() -> applyUserAgent());
    }

    private void applyUserAgent() {
        webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "USER AGENT Web " + webView.getSettings().getUserAgentString());
    }

    /**
     * instanceNumber is part of the tag.
     */
    @Override
    public String getLogTag() {
        return "WebviewFragment(" + instanceNumber + ")";
    }

    DownloadListener downloadHandler = (String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimeType,
                                        long contentLength) -> handleDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);

    /**
     * PDFs whose URL marks a download or names one of the listed documents are downloaded by the
     * view model. Blob URLs are read inside the page by script and passed back as text through
     * MobileClient.readBlob. Both steps are checked independently, and other downloads do nothing.
     */
    private void handleDownloadStart(String url,
                                     String userAgent,
                                     String contentDisposition,
                                     String mimeType,
                                     long contentLength) {
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "onDownloadStart, url=" + url);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "\tuserAgent=" + userAgent);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "\tcontentDisposition=" + contentDisposition);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "\tcontentLength=" + contentLength);
        AnalyticsHelper.INSTANCE.logInfo(getLogTag(), "\tmimetype=" + mimeType);
        if ("application/pdf".equals(mimeType) && (url.contains("Download=Yes") ||
                url.toLowerCase().contains("stimulus") ||
                url.toLowerCase().contains("refund_transfer_docs") ||
                url.toLowerCase().contains("personalized_services") ||
                url.toLowerCase().contains("tis_terms_and_conditions") ||
                url.toLowerCase().contains("wfas_terms_and_conditions"))) {
            File file = MobileApplication.getInstance().getFilesDir();
            viewModel.downloadPdf(file, url);
        }
        if (url.contains("blob")) {
            String js = "javascript: var xhr = new XMLHttpRequest();";
            // The URL is inserted into the script between single quotes.
            js += "xhr.open('GET', '" + url + "', true);";
            js += "xhr.responseType = 'blob';";
            js += "xhr.onload = function(e) {";
            js += "    if (this.status == 200) {";
            js += "        var blobFile = this.response;";
            js += "        var reader = new FileReader();";
            js += "        reader.readAsText(blobFile);";
            js += "        reader.onloadend = function() {";
            js += "            window.MobileClient.readBlob(reader.result);";
            js += "        }";
            js += "    }";
            js += "};";

            webView.evaluateJavascript(js + "xhr.send();", null);
        }
    }
}
