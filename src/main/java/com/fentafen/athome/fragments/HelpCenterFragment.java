/*
 * Shows the help center web page in a WebView and connects it to the hosting MainActivity.
 * onCreateView inflates the layout, configures the WebView in setupWebView and loads either the
 * default common-questions page or the page named by the "urlHash" argument. setupWebView adds the
 * JavaScript interfaces, a chrome client for full-screen views and a web client that routes links
 * and handles errors. Scripts on the page call back through JsInterface, and navigations to
 * code-bridge URLs become sign-in prompts, product alerts or link callbacks to the activity. A
 * 15-second timer, restarted on every page start, reads the shared hasError and pageLoaded flags
 * to decide whether to log a connection delay or show the connection error dialog.
 */
package com.fentafen.athome.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fentafen.AtHome.R;
import com.fentafen.athome.BlockActivity;
import com.fentafen.athome.MainActivity;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.CoBrowseSession;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.ExternalLinkOpener;
import com.zalbetia.dxa.builder.prod.DXA;

import app.analytics.ErrorReporter;
import listeners.LoadingListener;
import app.network.ServerConfig;
import app.repository.StateFlags;
import app.repository.UserDataManager;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class HelpCenterFragment extends AbsBaseFragment {

    /**
     * Null after onDestroy; loadUrl2 and updateUrl find it again in rootView and run setupWebView
     * on it.
     */
    private WebView webView;
    /**
     * Hash part of the help URL, taken from the "urlHash" argument; null or empty selects the
     * default page.
     */
    private String urlHash;
    /**
     * The attached activity, cast in onAttach; it receives the text after the colon of an accepted
     * code-bridge URL.
     */
    private HelpLinkListener helpLinkListener;
    private WeakReference<Activity> activityRef;
    /**
     * Non-null while the chrome client shows a full-screen view; handleBackPress then hides that
     * view instead of navigating.
     */
    private View customView;
    private WebChromeClient chromeClient;
    /**
     * Set by a main-frame load failure; while it is true the load timer methods do nothing. New
     * loads, back navigation and a successful retry clear it.
     */
    boolean hasError = false;
    /**
     * Main-looper handler created in setupWebView, so markPageLoading needs setupWebView to have
     * run first.
     */
    private Handler handler;
    private LoadingListener progressListener;
    /**
     * Cleared on page start and set on page finish; onLoadTimeout reads it to decide whether the
     * page stalled.
     */
    boolean pageLoaded = false;
    /**
     * Created in onCreateView and posted by markPageLoading to run onLoadTimeout.
     */
    Runnable loadTimeoutTask;

    class JsInterface {

        /**
         * Must run on the UI thread. It switches to the home screen, asks the home page's script
         * to open the upsell modal, then closes help.
         */
        private void showTprUpsell() {
            ((MainActivity) HelpCenterFragment.this.getActivity()).showHomeScreen();
            ((MainActivity) HelpCenterFragment.this.getActivity()).getHomeFragment().loadUrl("javascript:window.OpenTprUpsellModalPanel();");
            ((MainActivity) HelpCenterFragment.this.getActivity()).closeHelp();
        }

        @JavascriptInterface
        public void initiateSFChat(String flowName) {
            AnalyticsHelper.INSTANCE.debug(getLogTag(), "initiateSFChat: " + flowName);
            // Boolean.parseBoolean is true only for "true" in any letter case, so null or any
            // other text does nothing.
            if (Boolean.parseBoolean(flowName)) {
                try {
                    // The instanceof check guards the cast; exceptions are only logged.
                    if (HelpCenterFragment.this.getActivity() instanceof MainActivity) {
                        HelpCenterFragment.this.getActivity().runOnUiThread(((MainActivity) HelpCenterFragment.this.getActivity())::startSalesforceChat);
                    }
                } catch (Exception e) {
                    AnalyticsHelper.INSTANCE.debug(getLogTag(), "initiateSFChat:" + e);
                }
            }
        }


        /** The page's request for a co-browse session: the customer enters the agent's code. */
        @JavascriptInterface
        public void initiateCobrowse(String flowName) {
            // Same "true" rule as initiateSFChat; the activity is read once so the posted lambda
            // uses that same instance.
            if (Boolean.parseBoolean(flowName) && HelpCenterFragment.this.getActivity() != null) {
                Activity activity = HelpCenterFragment.this.getActivity();
                activity.runOnUiThread(() -> CoBrowseSession.askCodeAndConnect(activity));
            }
        }

        @JavascriptInterface
        public void initiateUpsell(String upsellUrl) {
            AnalyticsHelper.INSTANCE.debug(getLogTag(), "initiateUpsell" + upsellUrl);
            // Accepts only relative paths that contain "OAUpsell". For example "/x/OAUpsell"
            // becomes the server base URL followed by "/x/OAUpsell".
            if (upsellUrl != null && upsellUrl.startsWith("/") && upsellUrl.contains("OAUpsell")) {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "initiateUpsell" + upsellUrl);
                // Opens SimpleWebviewFragment inside BlockActivity with request code 1105, so the
                // result returns to the activity; the weak reference supplies the Intent's
                // context.
                HelpCenterFragment.this.requireActivity().startActivityForResult(new Intent(activityRef.get(), BlockActivity.class)
                        .putExtra("classname", SimpleWebviewFragment.class.getName())
                        .putExtra("shouldHideBackButton", true)
                        .putExtra("shouldShowCloseButton", true)
                        .putExtra("url", ServerConfig.getBaseUrl() + upsellUrl)
                        .putExtra("isUpsell", true), 1105);
            }
        }

        @JavascriptInterface
        public void openTprUpsellMicroApp(String flowName) {
            AnalyticsHelper.INSTANCE.debug(getLogTag(), "openTprUpsellMicroApp: " + flowName);
            // Only the text "true" in any letter case opens the upsell, posted to the UI thread.
            if (Boolean.parseBoolean(flowName)) {
                try {
                    if (HelpCenterFragment.this.getActivity() instanceof MainActivity) {
                        HelpCenterFragment.this.getActivity().runOnUiThread(() -> showTprUpsell());
                    }
                } catch (Exception e) {
                    AnalyticsHelper.INSTANCE.debug(getLogTag(), "openTprUpsellMicroApp: " + e);
                }
            }
        }
    }

    public interface HelpLinkListener {
        void onLinkSelected(String str);
    }

    /**
     * Builds base URL + "/helpcenter/mobile.html#" + urlHash; the page reads the hash to pick its
     * content.
     */
    private String getHelpUrlWithHash() {
        String url = ServerConfig.getBaseUrl() + "/helpcenter/mobile.html#" + urlHash;
        AnalyticsHelper.INSTANCE.debug("nks", "help  urlHash:" + url);
        return url;
    }

    /**
     * Default page, used when no hash was passed or when a signed-out user updates the URL.
     */
    private String getInitialUrl() {
        String str = ServerConfig.getBaseUrl() + "/helpcenter/mobile.html#CommonQuestions,none";
        AnalyticsHelper.INSTANCE.debug("nks", "help initial url:" + str);
        return str;
    }

    /**
     * Only tablet layouts are adjusted for the orientation. The cast assumes a ConstraintLayout
     * parent, and any exception is reported and leaves the layout unchanged.
     */
    private void updateWebViewLayout(Configuration newConfig) {
        try {
            AppConfig appConfig = AppConfig.INSTANCE;
            if (appConfig.isTabletLayout()) {
                webView.setLayoutParams(appConfig.adjustLayoutParams((ConstraintLayout.LayoutParams) webView.getLayoutParams(), newConfig.orientation));
            }
        } catch (Exception exception) {
            ErrorReporter.report(exception);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation starts a new DXA screen under the log tag before the layout is adjusted.
        DXA.getInstance(requireActivity()).startNewScreen(getLogTag());
        updateWebViewLayout(newConfig);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help_center, container, false);
        webView = rootView.findViewById(R.id.webview);
        // The layout is fitted to the current orientation before the first load.
        updateWebViewLayout(getResources().getConfiguration());
        if (getArguments() != null) {
            // Without arguments urlHash stays null; with arguments but no key it becomes "".
            urlHash = getArguments().getString("urlHash", "");
        }
        if (webView != null) {
            setupWebView();
            AnalyticsHelper.INSTANCE.debug("nks", "set help webview");
            try {
                String helpUrlWithHash = getInitialUrl();
                if (urlHash != null && !urlHash.isEmpty()) {
                    helpUrlWithHash = getHelpUrlWithHash();
                }

                webView.loadUrl(helpUrlWithHash);

                AnalyticsHelper.INSTANCE.debug("nks", "loading help");
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        // Posted later by markPageLoading on every page start.
        loadTimeoutTask = () -> {
            onLoadTimeout();
        };

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy; the fields are cleared so later calls know the
        // WebView is gone.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        helpLinkListener = null;
        webView = null;
        activityRef = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the DXA screen start and the offline dialog happen only while the fragment is
        // visible.
        if (isVisible()) {
            DXA.getInstance(requireActivity()).startNewScreen(getLogTag());
        }
        if (isVisible() && !AppConfig.INSTANCE.isOnline(requireContext())) {
            showNoInternetDialog();
        }
    }

    /**
     * With z true, str is run as JavaScript and its result ignored; otherwise str is loaded as a
     * URL and hasError is cleared. A missing WebView is rebuilt first.
     */
    public void loadUrl2(String str, boolean z) {
        if (webView == null) {
            webView = rootView.findViewById(R.id.webview);
            setupWebView();
        }
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "loadUrl(), url=" + str);
        if (z) {
            WebView webView2 = webView;
            if (webView2 != null) {
                webView2.evaluateJavascript(str, null);
                return;
            }
            return;
        }
        WebView webView3 = webView;
        if (webView3 != null) {
            hasError = false;
            webView3.loadUrl(str);
        }
    }

    public void reloadPage2() {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "reloadPage()");
        // Reloads the current page as is; hasError is not changed.
        webView.reload();
    }

    public void showCommonQuestion(String str) {
        if (webView != null) {
            hasError = false;
            // Calls the page's helpcenter._CommonQuestion with str inside single quotes; the
            // result is only logged.
            webView.evaluateJavascript("javascript:window.helpcenter._CommonQuestion('" + str + "')", value -> onJsResult(value));
        }
    }


    @Override
    public boolean handleBackPress() {
        // Order: hide a full-screen view first, then go back through the page's own script, else
        // let the base class handle it. True means the press was consumed.
        if (customView != null) {
            chromeClient.onHideCustomView();
            return true;
        } else if (webView == null || !webView.canGoBack()) {
            return super.handleBackPress();
        } else {
            // The page's GoBack script handles the step back inside the single help page.
            webView.loadUrl("javascript:window.helpcenter.GoBack();");
            hasError = false;
            return true;
        }
    }

    public void updateUrl(String str) {
        AnalyticsHelper.INSTANCE.debug("nks", "help updateUrl:" + str);
        if (webView == null) {
            webView = rootView.findViewById(R.id.webview);
            setupWebView();
        }
        if (webView != null) {
            hasError = false;
            // Signed-out users always get the default page; signed-in users only get location.hash
            // changed, which does not reload the page.
            if (StateFlags.instance.isSignedOut()) {
                webView.loadUrl(getInitialUrl());
                return;
            }
            webView.evaluateJavascript("window.location.hash='" + str + "';", value -> onJsResultValue(value));
        }
    }


    @Override
    protected boolean shouldSkipCloseBroadcast(Intent intent) {
        // Only the restart action is taken: any other or null intent returns false.
        if (intent == null || !intent.getAction().equals("com.fentafen.AtHome.restart")) {
            return false;
        }
        AnalyticsHelper.INSTANCE.info(getLogTag(), "onHandledIntentAction, ACTION_RESTART");
        if (getActivityOrNull() != null) {
            // The restart runs 2000 ms later on the main thread, through getActivityOrNull in case
            // the fragment has detached by then.
            MobileApplication.postToMainThreadDelayed(() -> onRestartAction(), 2000);
        }
        return true;
    }


    @Override
    protected void onConnectionChanged(Boolean isConnected) {
        super.onConnectionChanged(isConnected);
        // Boolean.FALSE.equals treats a null state as connected, so the dialog shows only for an
        // explicit false.
        if (isVisible() && Boolean.FALSE.equals(isConnected)) {
            showNoInternetDialog();
        }
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // Registers the restart action so shouldSkipCloseBroadcast receives it.
        intentFilter.addAction("com.fentafen.AtHome.restart");
    }

    /**
     * Falls back to the weak reference from onAttach while the fragment is detached; null when
     * both are gone.
     */
    protected Activity getActivityOrNull() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity;
        }
        if (this.activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return "HelpCenterFragment";
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            this.activityRef = new WeakReference<>(activity);
            // The activity must implement HelpLinkListener, because this cast is outside the try
            // block.
            this.helpLinkListener = (HelpLinkListener) this.activityRef.get();
        }
        try {
            // progressListener stays null unless the context implements LoadingListener, and
            // onProgressChanged checks for that.
            if (context instanceof LoadingListener) {
                this.progressListener = (LoadingListener) context;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The help page needs JavaScript and DOM storage; the user agent comes from AppConfig.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
        webView.getSettings().setDomStorageEnabled(true);
        // The same bridge is exposed under two names so page scripts may call either one.
        webView.addJavascriptInterface(new JsInterface(), "Android");
        webView.addJavascriptInterface(new JsInterface(), "MobileClient");

        chromeClient = new WebChromeClient() {
            private CustomViewCallback customViewCallback;
            private ViewGroup customViewContainer;

            @Override
            public void onHideCustomView() {
                // Does nothing when no view is shown; otherwise removes it from the root, clears
                // customView and tells the WebView.
                if (customView != null) {
                    customViewContainer.removeView(customView);
                    customView = null;
                    customViewCallback.onCustomViewHidden();
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                if (progressListener != null) {
                    // Reports loading until progress reaches 100.
                    progressListener.onLoadingChanged(newProgress == 100 ? false : true);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second full-screen request while one is shown is turned down at once.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // -1 is MATCH_PARENT. The view is added to the root of the window's hierarchy so
                // it covers the screen.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                customViewContainer = (ViewGroup) webView.getRootView();
                customView = view;
                customViewCallback = callback;
                customViewContainer.addView(customView, layoutParams);
            }
        };

        hasError = false;
        // The handler lives on the main looper, so the timeout runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String str) {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "help onPageFinished url:" + str);
                markPageLoaded();
            }

            @Override
            public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "help onPageStarted url:" + str);
                markPageLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Accepted code-bridge URLs are consumed and may open the co-pilot panel. Listed
                // external domains and some YouTube addresses open through ExternalLinkOpener.
                // Everything else, including rejected code-bridge URLs, gets default handling.
                String url = request.getUrl().toString();
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "shouldOverrideUrlLoading URL:" + url);
                if (url.startsWith("code-bridge") && handleCodeBridgeUrl(url)) {
                    handleCoPilotPanel(url);
                    return true;
                } else if (isExternalUrl(url) || url.startsWith("https://www.youtube.com/embed/AqIHdBT-52k") ||
                        url.startsWith("https://www.youtube.com/watch?") ||
                        url.startsWith("https://m.youtube.com/watch?") ||
                        url.startsWith("https://www.youtube.com/channel")) {
                    ExternalLinkOpener.INSTANCE.showExternalLink(url, webView.getContext(), null);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, request);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This also fires for failed sub-resources, which are ignored. A main-frame
                // failure stops the stall check until a new load clears hasError.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "onReceivedError: " + error.getDescription());
                hasError = true;
                // The dialog appears only while the fragment is visible; hasError is set either
                // way.
                if (HelpCenterFragment.this.isVisible()) {
                    showNoInternetDialog();
                }
            }
        });
        webView.setWebChromeClient(chromeClient);
    }

    private boolean handleCodeBridgeUrl(String url) {
        // A bare "code-bridge:" is rejected. For "code-bridge:Taxes" the split gives "Taxes" as
        // split[1]; text after a second colon is not passed on.
        if (!url.equalsIgnoreCase("code-bridge:")) {
            String[] split = url.split(":");
            if (split.length > 1) {
                // Signed-out users get a sign-in alert, and users with no selected product get a
                // product alert; both return false so the URL is not consumed.
                if (StateFlags.instance.isSignedOut()) {
                    showSignInAlert(url);
                    return false;
                } else if (UserDataManager.INSTANCE.isTfmOrNotSelected()) {
                    AlertDialog noProductAlert = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.error_text)
                            .setMessage(R.string.no_product_alert_message)
                            .setNegativeButton(R.string.go_back_button, (dialogInterface, i) -> {
                                onGoBackClicked(dialogInterface, i);
                            })
                            .setPositiveButton(R.string.cancel, null)
                            .create();
                    noProductAlert.show();
                    // -1 and -2 are the positive and negative buttons, which exist only after
                    // show(); setAllCaps(false) keeps the labels' case.
                    noProductAlert.getButton(-1).setAllCaps(false);
                    noProductAlert.getButton(-2).setAllCaps(false);
                    return false;
                } else {
                    // When opened as toolbar help, help is closed before the link is passed to the
                    // listener.
                    if (Objects.equals(getTag(), "toolBarHelp")) {
                        ((MainActivity) requireActivity()).closeHelp();
                    }
                    helpLinkListener.onLinkSelected(split[1]);
                    return true;
                }
            }
        }
        return false;
    }

    private void onGoBackClicked(DialogInterface dialogInterface, int which) {
        ((MainActivity) requireActivity()).showSignIn();
    }

    private void showSignInAlert(String urlLoading) {
        // A URL that carries the CreateAccount call goes straight to sign-in without an alert.
        if (urlLoading.contains("window.PageActions.CreateAccount();")) {
            ((MainActivity) requireActivity()).showSignIn();
            return;
        }
        AlertDialog signInAlert = new AlertDialog.Builder(getContext())
                .setTitle(R.string.alert)
                .setMessage(R.string.sign_in_alert)
                .setNegativeButton(R.string.sign_in_app_shortcut, (dialogInterface, which) -> {
                    onSignInClicked(dialogInterface, which);
                })
                .setPositiveButton(R.string.cancel, null)
                .create();
        signInAlert.show();
        signInAlert.getButton(-1).setAllCaps(false);
        signInAlert.getButton(-2).setAllCaps(false);
    }

    private void onSignInClicked(DialogInterface dialogInterface, int which) {
        ((MainActivity) requireActivity()).showSignIn();
    }

    private boolean isExternalUrl(String url) {
        // Matching is on lowercase text and finds the domain anywhere in the URL, not just at its
        // start.
        String lowerCase = url.toLowerCase();
        return lowerCase.contains("http://www.ssa.gov") ||
                lowerCase.contains("http://www.irs.gov") ||
                lowerCase.contains("http://www.fentafen.com") ||
                lowerCase.contains("https://www.fentafen.com") ||
                lowerCase.contains("www.blockadvisors.com") ||
                lowerCase.contains("https://support.google.com") ||
                lowerCase.contains("https://www.google.com");
    }

    private void handleCoPilotPanel(String url) {
        // The panel opens only if the URL carries the OpenCoPilotPanel call and the fragment is
        // visible.
        if (url.contains("window.OpenCoPilotPanel()") && isVisible()) {
            ((MainActivity) requireActivity()).openCoPilotPanel();
        }
    }

    // Restarts the 15 second check for a page that never finishes loading
    private void markPageLoading() {
        if (hasError) {
            return;
        }
        this.pageLoaded = false;
        // Removing the pending task first makes only the latest page start count: starts at 0 s
        // and 5 s give one check at 20 s.
        this.handler.removeCallbacks(this.loadTimeoutTask);
        this.handler.postDelayed(this.loadTimeoutTask, 15000);
    }

    private void markPageLoaded() {
        if (hasError) {
            return;
        }
        this.pageLoaded = true;
    }

    /**
     * Runs on the main looper 15 s after the last page start.
     */
    private void onLoadTimeout() {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "help onPageStarted Runnable");
        if (hasError) {
            return;
        }
        // Acts only if no finish arrived in that time, no main-frame error occurred and the
        // fragment is visible.
        if (!this.pageLoaded && isVisible()) {
            reportConnectionDelay();
        }
    }

    private void reportConnectionDelay() {
        // Online, the stall is logged as an event with the URL, device model and OS version;
        // offline, the connection dialog is shown.
        if (AppConfig.INSTANCE.isOnline(requireContext())) {
            AnalyticsHelper.INSTANCE.logEvent("connection delay alert", "url", "URL: " + (this.webView != null ? this.webView.getUrl() : "Null"), "Data", "Device Type: " + Build.MODEL.trim() + " Device OS:" + Build.VERSION.RELEASE.trim(), getLogTag());
            return;
        }
        showNoInternetDialog();
    }

    private void onRestartAction() {
        Activity activity = getActivityOrNull();
        if (activity != null) {
            ((MainActivity) activity).restart();
        }
    }

    private void showNoInternetDialog() {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "showPoorInternet()");
        // The dialog needs an AbsBaseActivity host; its retry button calls onRetryClicked.
        if (requireActivity() instanceof AbsBaseActivity) {
            ((AbsBaseActivity) requireActivity()).showConnectionErrorDialog((dialogInterface, i) -> {
                onRetryClicked(dialogInterface, i);
            });
        }
    }

    private void onJsResultValue(String str) {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "onReceiveValue(value): " + str);
    }

    private void onJsResult(String value) {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "onReceiveValue(value): " + value);
    }

    private void onRetryClicked(DialogInterface dialogInterface, int which) {
        // Retry needs a current URL. Online, that URL is loaded again and hasError cleared;
        // offline, the dialog is shown again.
        if (this.webView != null && this.webView.getUrl() != null) {
            AnalyticsHelper.INSTANCE.debug(getLogTag(), "Retry Clicked");
            if (AppConfig.INSTANCE.isOnline(requireContext())) {
                this.webView.loadUrl(this.webView.getUrl());
                hasError = false;
                return;
            }
            showNoInternetDialog();
        }
    }
}
