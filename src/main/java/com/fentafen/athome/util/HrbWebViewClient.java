/*
 * Acts as the WebView client for the tax-preparation web app, turning navigations to custom scheme
 * URLs (popup-call:, js-call:, loggedout-call: and others) into calls on the WebViewCallback
 * listener, analytics events, biometric login steps or external-link openings.
 * shouldOverrideUrlLoading runs a fixed chain of checks, and most matches consume the URL by
 * returning true; anything left over loads normally only if URLUtil judges it valid. Each
 * navigation also asks the page for controller.PageName and PageNamespace, and the asynchronous
 * answers update the stored page name, consent snapshot, help-center header and current page. Page
 * start, page finish and intercepted requests drive biometric prompts, the cookie-based dashboard
 * reset and login/logout handling. After resetJSI clears the listener, shouldOverrideUrlLoading
 * lets every URL load unhandled.
 */
package com.fentafen.athome.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fentafen.AtHome.R;
import com.fentafen.athome.MainActivity;
import com.fentafen.athome.data.TaxPrepMobileObjects;
import com.fentafen.athome.fragments.FileAnExtensionFragment2;
import com.zalbetia.dxa.builder.prod.DXA;
import com.normerel.sdk.NormeRel;

import app.repository.AppRepository;
import app.repository.StateFlags;

import app.analytics.ErrorReporter;

import login.BiometricLoginManager;

import app.analytics.AnalyticsTracker;

import app.network.ServerConfig;

import app.home.RateAppFragment;

import app.model.ConsentManager;

import app.progress.ProgressListener;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class HrbWebViewClient extends WebViewClient {
    // Last page name read from controller.PageName. It starts empty so the first real name always
    // counts as a change, and the PISummary check in shouldOverrideUrlLoading reads it.
    private String pageName = "";
    // Consent value captured when the page name last changed. It stays null until the first page
    // name arrives, so handleShowRateAppModel cannot fire on the very first page.
    private String consentValue = null;
    // Receives every app-side action. It is null after resetJSI, and most handlers check for that
    // before calling it.
    private WebViewCallback listener;
    // Set by checkForNull and onPageStarted, so it holds the view from the most recent callback.
    // Handlers that cast its context expect it to be set by then.
    private WebView webView;
    // A single bundle reused for every Completed_Payment event; its user_tenure entry is
    // overwritten each time.
    private final Bundle analyticsBundle;
    private Executor executor;
    // Counts senddeviceinfo-call: URLs since the last logout, so the sign-in analytics event is
    // sent only for the first of them. Both logout paths reset it to 0.
    private int sendDeviceInfoCount = 0;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    public HrbWebViewClient(WebViewCallback listener) {
        this.listener = listener;
        analyticsBundle = new Bundle();
    }

    // Detaches the listener and drops the biometric prompt. Afterwards shouldOverrideUrlLoading
    // returns false straight away, and the guarded listener calls elsewhere are skipped.
    public void resetJSI() {
        this.listener = null;
        this.biometricPrompt = null;
    }

    // Log tag: the listener's own tag with "-wvc" appended, or the class name once the listener is
    // gone.
    protected String TAG() {
        if (listener != null) {
            return listener.getTag() + "-wvc";
        } else {
            return "HrbWebViewClient";
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        // Routes a navigation through the handler chain. Returning true consumes the URL;
        // returning false or the super result lets the WebView load it. The order of the checks
        // matters, because an earlier match hides a URL from every later check.
        AnalyticsHelper.instance.logInfo(TAG(), "shouldOverrideUrlLoading URL=" + url);
        // With no listener, nothing can receive the callbacks, so the WebView loads the URL
        // itself.
        if (listener == null)
            return false;
        // pageName comes from an asynchronous JavaScript query, so this compares against the name
        // received before this navigation. The URL test matches a scheme payload whose JSON
        // carries action "Next".
        if (this.pageName.contains("PersonalInfo/PISummary.hrbx") && url.contains("action\":\"Next")) {
            if (!AppConfig.instance.isSnoozed(webView.getContext()) && AppConfig.instance.canShowPrompt(webView.getContext())) {
                // The prompt is marked as shown before the opt-in is displayed. This happens only
                // when the context really is MainActivity.
                AppConfig.instance.setPromptShown(true);
                if (webView.getContext() instanceof MainActivity) {
                    ((MainActivity) webView.getContext()).showNotificationOptIn(true);
                }
            }

             AnalyticsHelper.instance.logInfo("Dana", "url : " +url);
        }
        // Gives the cookie check a chance to reset the dashboard once the auth cookie appears.
        checkCookies(url);
        // Also caches the view and starts the page-name queries; it returns true only when the
        // listener or the URL is null.
        if (checkForNull(view, url))
            return super.shouldOverrideUrlLoading(view, url);
        if (handleWebUrlSectionOne(view, url)) return true;
        // DoubleClickHandler URLs may update the stored server domain but are never consumed.
        if (url.contains("DoubleClickHandler.hrbx")) {
            handleDomain(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (handleWebLogout(url)) return true;
        // Shows the rate-app sheet and then falls through to the remaining checks rather than
        // returning. The sheet type follows the drawer's active return type: FEDERAL gives
        // FedAccuracy, STATE gives StateAccuracy, anything else gives FinalAccuracy.
        if(url.contains("accuracy-review-no-errors")) {
            Activity activity = (Activity) webView.getContext();
            try {
                String rateApp = "";
                if (DrawerMenuModel.getInstance().getActiveType().equals("FEDERAL")) {
                    rateApp = "FedAccuracy";

                } else if (DrawerMenuModel.getInstance().getActiveType().equals("STATE")) {
                    rateApp = "StateAccuracy";
                } else {
                    rateApp = "FinalAccuracy";

                }
                ((MainActivity) activity).showRateAppSheet(rateApp);
            } catch (Exception e) {
                AnalyticsHelper.instance.logWarning(TAG(), "ShouldShowRateAppBottomSheetError: " + e);
            }
        }
        // These three schemes are always consumed. If the payload mentions the site address
        // checked below, its url field opens externally instead of as an in-app popup.
        if (url.startsWith("popup-call:") || url.startsWith("ltredirect:") || url.startsWith("start-oauth:")) {
            if(url.contains("http://www.taxprep.example")){
                try{
                    // Everything after the first colon is URL-decoded and parsed as JSON; a decode
                    // or parse failure is only logged.
                    String arg = URLDecoder.decode(url.substring(url.indexOf(':') + 1), "utf-8");
                    JSONObject jsonObject = new JSONObject(arg);
                    if (jsonObject.has("url"))
                    {
                        String url2 = jsonObject.getString("url");
                        AnalyticsHelper.instance.logInfo("URl", "Dana" + url2);
                        ExternalLinkOpener.INSTANCE.showExternalLink(url2, view.getContext(),null);
                    }
                }catch (JSONException | UnsupportedEncodingException ex) {
                    AnalyticsHelper.instance.logException(ex);
                }
            }else{
            decodeDataFromUrl(view, url);}
            return true;
        }
        else if (url.contains("GoUber.hrbx") && url.contains("&code=")) {
            if (!url.contains("fixed=true")) {
                String uberUrl = url.replace("GoUber.hrbx", AppConfig.instance.getGoUberHost(url));
                loadWebViewAndFetchNotification(uberUrl);
                return true;
            }
        }
        if (handleWebUrlSectionTwo(view, url)) return true;
        if (handleUrlSectionThree(url)) return true;
        // Unrecognised custom schemes fail URLUtil.isValidUrl and are swallowed by returning true,
        // so the WebView never tries to load them.
        try {
            if (URLUtil.isValidUrl(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return true;
            }
        } catch (Exception e) {
            AnalyticsHelper.instance.logInfo("Incorrect URL", "Incorrect URL");
        }
        return false;
    }

    // Handles logout, shutdown, account and extension markers. It returns true when one of them
    // matched.
    private boolean handleWebLogout(String url) {
        // A logged-out flag is honoured only when the user is signed in without a prompt. The
        // match ignores case, so loggedOut=TRUE also counts.
        if (StateFlags.instance.isSignedInWithoutPrompt() && url.toLowerCase().contains("loggedout=true")) {
            listener.loggedOut(null);
            return true;
        }
        if (url.startsWith("loggedout-call:")) {
            handleLogout(url);
            return true;
        }
        if (url.contains("/Authn/Logout?")) {
            listener.loggedOut(null);
            sendDeviceInfoCount = 0;
            return true;
        }
        if (url.startsWith("shutdown-call:")) {
            handleShutdown(url);
            return true;
        }
        if (url.startsWith("managemyaccount-call:")) {
            handleManageMyAccount(url);
            return true;
        }
        // Consumed without any action.
        if (url.startsWith("npscomplete:")) {
            return true;
        }
        if (url.startsWith("onextdashboard-call")) {
            handleExtensionSecondPage(url);
            return true;
        }
        return false;
    }

    // The atomic SDK notification is handled without returning, so the same URL still goes through
    // the receipts check. ViewAllReceipts opens in a separate block activity only while the
    // listener reports a preview cart.
    private boolean handleUrlSectionThree(String url) {
        if (url.startsWith("send-atomic-sdk-notification:")) {
            handleAtomicEventCall(url);
        }
        if (listener != null && url.contains("ViewAllReceipts.hrbx") && listener.isPreviewCart()) {
            listener.openUrlInBlockActivity(url);
            return true;
        }
        return false;
    }

    // Second block of scheme handlers. Once it reaches the readRememberMe call, every URL that
    // falls through is also read for remember-me state. While a modal is open, every remaining URL
    // is consumed by the transitional-page handler.
    private boolean handleWebUrlSectionTwo(WebView view, String url) {
        if (url.startsWith("end-oauth:")) {
            handleEndOauth();
            return true;
        }

        if (url.startsWith("screen-call:")) {
            handleScreenCall(url);
            return true;
        }
        if (url.startsWith("js-call:")) {
            // The js-call: prefix is 8 characters; the rest goes to the listener unchanged. For
            // example, "js-call:abc" delivers "abc".
            BiometricLoginManager.instance.setLoginReady(true);
            listener.onDataReceived(url.substring(8));
            return true;
        }
        if (url.startsWith("login-success-event-call:")) {
            // A static flag, so it is shared by every instance; nothing in this class sets it back
            // to false.
            loginSucceeded = true;
            Activity activity = (Activity) webView.getContext();
            try {
                ((MainActivity) activity).onLoginSuccess(true);
            } catch (Exception e) {
                AnalyticsHelper.instance.logError(TAG(), "handleWebUrlSectionTwo: ", e);
            }
            handleLoginSuccessEventCallLink(url);
            handleLoginSuccessTrigger();
            return true;
        }
        if (view != null) {
            BiometricLoginManager.instance.readRememberMe(view);
        }
        // Any URL containing "stimulus" in any case opens as a popup with only its url argument.
        if (url.toLowerCase().contains("stimulus")) {
            HashMap<String, String> args = new HashMap<>();
            args.put("url", url);
            listener.popup(args);
            return true;
        }
        if (url.startsWith("open-external-link:")) {
            handleOpenExternalLink(view, url);
            return true;
        }
        if (url.contains("CloseIpadHelpCenter.hrbx")) {
            listener.closeHelp(url);
            return true;
        }
        if (url.contains("show-ssm")) {
            listener.openMainMenu();
            return true;
        }
        // Legal, consent and review pages open outside the WebView. They are consumed even when
        // view is null and nothing opens.
        if (AppConfig.instance.isExcludedUrl(url) || url.contains("OnlineServiceAgreement.html") || url.contains("privacy_policy.html") || url.contains(UrlProvider.INSTANCE.getLink("giveArReview")) || url.contains("eSignConsent.html")) {
            if (view != null) {
                ExternalLinkOpener.INSTANCE.showExternalLink(url, view.getContext(), null);
            }
            return true;
        }
        if (listener.isModalOpen()) {
            handleTransitionalPage(view, url);
            return true;
        }
        return false;
    }

    // Offers biometric registration after sign-in only when the stored preference says biometrics
    // are available and the login manager allows registration.
    private void handleLoginSuccessTrigger() {
        if (listener != null && AppPreferences.instance.getBoolean("isBiometricAvailable", false) && BiometricLoginManager.instance.canRegisterBiometric()) {
            listener.showBiometricPage();
        }
    }

    // The first-time transitional page loads inside this WebView. Any other URL reaching here
    // while a modal is open is handed to the listener as an OPEN popup.
    private void handleTransitionalPage(WebView view, String url) {
        if (!url.contains("TransitionalPageFirstTime.hrbx")) {
            HashMap<String, String> args = new HashMap<>();
            args.put("action", "OPEN");
            args.put("url", url);
            if (listener != null)
                listener.popup(args);
            return;
        }
        if (view != null)
            view.loadUrl(url);
    }

    // Drops the 25-character "login-success-event-call:" prefix and parses the rest as raw JSON,
    // with no URL decoding. An authCode field is saved to preferences; only the fact that it
    // arrived is logged, not its value.
    private void handleLoginSuccessEventCallLink(String url) {

        url = url.substring(25);
        try {
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("authCode")) {
                String authCode = jsonObject.getString("authCode");
                AnalyticsHelper.instance.logInfo("authCode", "authCode received");
                AppPreferences.instance.putString("authCode", authCode);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "login-success-event-call", "url", url);
        }
    }

    // Strips the 15-character "loggedout-call:" prefix, URL-decodes the rest and reads an optional
    // reason. For example, %7B%22reason%22%3A%22timeout%22%7D decodes to {"reason":"timeout"} and
    // gives reason=timeout.
    private void handleLogout(String url) {
        HashMap<String, String> args = null;
        try {
            // A bare prefix or a parse failure leaves args null, yet loggedOut is still called, so
            // logout happens even with an unreadable payload.
            if (url.length() > 15) {
                String arg = url.substring(15);
                arg = URLDecoder.decode(arg, "utf-8");
                JSONObject jsonObject = new JSONObject(arg);

                args = new HashMap<>();
                if (jsonObject.has("reason"))
                    args.put("reason", jsonObject.getString("reason"));
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "loggedout-call:", "url", url);
        }
        if (listener != null)
            listener.loggedOut(args);
    }

    // Strips the 14-character "shutdown-call:" prefix and URL-decodes the rest. Unlike logout, the
    // listener is not called at all when the payload fails to parse.
    private void handleShutdown(String url) {
        try {
            String arg = url.substring(14);
            arg = URLDecoder.decode(arg, "utf-8");
            JSONObject jsonObject = new JSONObject(arg);

            HashMap<String, String> args = new HashMap<>();
            if (jsonObject.has("url"))
                args.put("url", jsonObject.getString("url"));
            if (listener != null)
                listener.shutdown(args);
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "shutdown-call:", "url", url);
        }
    }

    // The URL is used only to label the error event; the listener always receives null arguments.
    private void handleManageMyAccount(String url) {
        try {
            listener.manageMyAccount(null);
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "managemyaccount-call", "url", url);
        }
    }

    // Pushes the final rate-app screen onto MainActivity. A context of any other type throws
    // ClassCastException, which is reported and logged.
    private void handleRateApp(String url) {
        try {
            Activity activity = (Activity) webView.getContext();
            ((MainActivity) activity).addFragment(new RateAppFragment(), "RateAppFinal");
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "npscomplete:", "url", url);
        }
    }


    // Shows the second extension-filing screen in MainActivity. A context of another type ends in
    // the catch.
    private void handleExtensionSecondPage(String url) {
        try {
            Activity activity = (Activity) webView.getContext();
            ((MainActivity) activity).addFragment(new FileAnExtensionFragment2(), "FileAnExtSecondScreen");
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "onextdashboard-call", "url", url);
        }
    }

    // Strips the 19-character "open-external-link:" prefix and parses the rest as JSON with no URL
    // decoding. Only the url field is used.
    private void handleOpenExternalLink(WebView view, String url) {

        url = url.substring(19);
        try {
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("url")) {
                url = jsonObject.getString("url");
                if (view != null) {
                    ExternalLinkOpener.INSTANCE.showExternalLink(url, view.getContext(),null);
                }
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "open-external-link", "url", url);
        }
    }

    // Runs only when the handler name appears before the query string. Without a "?", indexOf
    // gives -1 and nothing happens. The stored domain is everything before "/TaxPrep"; for
    // <origin>/TaxPrep/DoubleClickHandler.hrbx?x, that is <origin>.
    private void handleDomain(String url) {
        if (url.indexOf("DoubleClickHandler.hrbx") < url.indexOf("?")) {
            String domainUrl = url.substring(0, url.indexOf("/TaxPrep"));
            ServerConfig.setDomain(domainUrl);
        }
    }

    // Skips the 12-character "screen-call:" prefix plus one more character, drops the last
    // character and removes all backslashes. For example, screen-call:"{\"a\":1}" becomes {"a":1}.
    private void handleScreenCall(String url) {
        try {
            String screenData = url.substring(13, url.length() - 1).replace("\\", "");
            JSONObject jsonObject = new JSONObject(screenData);
            if (listener != null)
                listener.trackScreen(jsonObject);
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "screen-call", "url", url);
        }
    }

    // First block of scheme handlers. Every URL other than hrbcomqa ones also triggers autofill
    // until the login manager reports ready.
    private boolean handleWebUrlSectionOne(final WebView view, String url) {
        if (url.contains("hrbcomqa")) {
            AnalyticsHelper.instance.logInfo("shouldoverr", "HRBCOMQA");
            // The login URL arrives through a callback and loads into the cached webView; the
            // navigation itself is consumed.
            ServerConfig.loadLoginUrl(url1 -> webView.loadUrl(url1), view.getContext());
            return true;
        } else {
            if (!BiometricLoginManager.instance.getLoginReady()) {
                if (view != null)
                    BiometricLoginManager.instance.autofill(view);
            }
        }
        if (url.startsWith("senddeviceinfo-call:")) {
            handleSendDeviceInfo();
            return true;
        }
        if (url.contains("start-chat")) {
            // Marks the web state active before the chat event so the listener sees the chat as
            // running.
            listener.setWebState(true);

            AnalyticsTracker.INSTANCE.trackButtonClick("oa chat", "start chat","b");
            AnalyticsTracker.INSTANCE.trackDecibelButtonClick("oa chat", "start chat");
            listener.handleChatEvent(url);
            return true;
        }
        if (url.contains("stop-chat")) {
            listener.setWebState(false);
            // On stop-chat the chat SDK is disconnected before the listener handles the event.
            NormeRel.disconnect();
            listener.handleChatEvent(url);

            AnalyticsTracker.INSTANCE.trackButtonClick("oa chat", "stop chat", "b");
            AnalyticsTracker.INSTANCE.trackDecibelButtonClick("oa chat", "stop chat");
            return true;
        }
        if (url.startsWith("ocrcapture-call:")) {
            listener.ocrCapture();
            return true;
        }
        if(url.startsWith("request-start:")) {
            // A payload containing "Back" in quotes starts the request with false, so back
            // navigation is signalled differently from forward steps.
            listener.beginRequest(!url.contains("\"Back\""));
            return true;
        }
        if (url.startsWith("request-end:")) {
            listener.endRequest();
            return true;
        }
        if (url.startsWith("ondashboard-call:")) {
            fetchInProdNotification();
            return true;
        }
        if(url.startsWith("noconnection-call:")){
            handleNoConnectionCall();
            return true;
        }
        if(url.startsWith("show-learnmore:")){
            // The first quoted text is passed on. For example, show-learnmore:"topic" splits into
            // ["show-learnmore:", "topic"] and gives "topic". A URL with no quote makes index 1
            // throw.
            String[] splitUrl = url.split("\"");
            listener.learnMore(splitUrl[1]);
            return true;
        }
        if(url.startsWith("open-helpcenter")){
            // Help center opens only when no chat is active, but the URL is consumed either way.
            if (!listener.isChatActive()){
                listener.openHelpCenter();
            }
            return true;
        }
        return false;
    }

    // When app settings with at least one section are loaded and a view is known, MainActivity
    // shows its own no-connection state. Otherwise the listener reports a lost connection.
    private void handleNoConnectionCall() {
        if (TaxPrepMobileObjects.getInstance().getSettings() != null &&
                !TaxPrepMobileObjects.getInstance().getSettings().getSections().isEmpty() &&
                this.webView != null) {
            try{
            Activity activity = (Activity) this.webView.getContext();
            ((MainActivity) activity).onNoConnection();
            } catch (Exception e) {
                AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            }
        } else {
            listener.connectionLost();
        }

    }

    // Asks the repository to show any dynamic notification for the hosting activity. A null view
    // or a failed cast is only logged.
    private void fetchInProdNotification() {
        try {
            Activity activity = (Activity) webView.getContext();
            AppRepository.INSTANCE.showDynamicNotification(activity);
        } catch (Exception e) {
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
        }
    }

    // Loads the rewritten URL first, then checks for a notification.
    private void loadWebViewAndFetchNotification(String url) {
        try {
            webView.loadUrl(url);
            fetchInProdNotification();
        } catch (Exception e) {
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
        }
    }

    // Runs the page's PageActions.Next() so the web flow continues once the OAuth popup has
    // finished.
    private void handleEndOauth() {
        try {
            webView.loadUrl("javascript:PageActions.Next();");
        } catch (Exception e) {
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
        }
    }

    // Each call marks the user signed in and forwards to the listener. The sign-in analytics event
    // is sent only on the first call since the last logout.
    private void handleSendDeviceInfo() {
        sendDeviceInfoCount++;
        StateFlags.instance.setSignedIn(true);
        if (sendDeviceInfoCount == 1)
            AnalyticsTracker.INSTANCE.sendSignIn();
        if (listener != null)
            listener.sendDeviceInfo();
    }

    // Returns true only for a null listener or URL. Otherwise it caches the view if none is held
    // yet and, for MainActivity hosting, asks the page for its name and namespace. Those answers
    // arrive later on the UI thread through the two read methods.
    private boolean checkForNull(WebView view, String url) {
        if (listener == null || url == null) return true;
        if (webView == null)
            this.webView = view;
        if (listener.isHostedInMainActivity()) {
            this.webView.evaluateJavascript("javascript:controller.PageName;",
                    value -> readJsonFromURL(url, value));

            this.webView.evaluateJavascript("javascript:controller.PageNamespace;",
                    value -> readJsonPageNameSpaceFromURL(url, value));
        }
        return false;
    }

    // Replaces the block logo image with the raw white_pixel resource, served as image/jpeg. This
    // runs on the WebView's request thread, so the 80 dp scroll is posted to the main looper. Any
    // other URL returns null, and the normal load goes ahead.
    private WebResourceResponse onHandleRequest(Context context, String url) {
        WebResourceResponse response = null;
        if (url.endsWith("mhrb_blocklogo.png")) {
            new Handler(Looper.getMainLooper()).post(() -> webView.scrollTo(0, AppConfig.instance.dpToPx(80.0)));
            response = new WebResourceResponse("image/jpeg", "UTF-8",
                    context.getResources().openRawResource(R.raw.white_pixel));
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This older overload only does the logo replacement; the biometric URL checks run in the
        // request-based overload.
        final WebResourceResponse response = onHandleRequest(view.getContext(), url);
        if (response != null)
            return response;
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final WebResourceResponse response = onHandleRequest(view.getContext(), request.getUrl().toString());
        checkBiometricLoginInteractions(request.getUrl().toString());
        if (response != null)
            return response;
        return super.shouldInterceptRequest(view, request);
    }

    // Inspects each request and each page start. A TIIcon action starts the biometric prompt after
    // a 1000 ms delay, in OAuth mode so the retry limit does not block it. Every URL also goes to
    // handleRememberUrl.
    private void checkBiometricLoginInteractions(String url) {
        if (url.contains("action=TIIcon")) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                authenticateUser(true);
            }, 1000);
        }
        BiometricLoginManager.instance.handleRememberUrl(url);
        if (url.contains("action=MSG_LoginFailed")) {
            // A failed login marks biometrics as not registered both in memory and in stored
            // preferences, so later sessions see the same state.
            BiometricLoginManager.instance.setBiometricState(BiometricLoginManager.BiometricState.NOTREGISTERED);
            AppPreferences.instance.setBiometricStatus(BiometricLoginManager.BiometricState.NOTREGISTERED);
            // the WebView asks from its own thread: the alert is shown on the main one
            new Handler(webView.getContext().getMainLooper()).post(() -> {
                ExternalLinkOpener.INSTANCE.showUrlAlert(url, webView.getContext());
            });
        }
    }

    // Calls resetDashboard at most once across sessions: the first time an auth cookie is found,
    // the persisted flag is set, and later cookies are ignored.
    private void handleCookies(String cookies) {
        String TCOAuth = AppRepository.INSTANCE.extractAuthCookie(cookies);
        AnalyticsHelper.instance.logInfo(TAG(), "TCOAuth value present: " + !AppConfig.instance.isEmpty(TCOAuth));
        if (!AppConfig.instance.isEmpty(TCOAuth) && !(AppPreferences.instance.getBoolean("is_store_device_info_and_block_care_id_invoked", false))) {
            if (listener != null) {
                listener.resetDashboard();
            }
            AppPreferences.instance.putBoolean("is_store_device_info_and_block_care_id_invoked", true);
        }
    }

    // Reads the cookies the WebView holds for this URL. An empty result skips the handling.
    private void checkCookies(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (!AppConfig.instance.isEmpty(cookies)) {
            AnalyticsHelper.instance.logInfo(TAG(), "getCookie: received");
            handleCookies(cookies);
        }
    }

    // Strips the 11-character popup-call:/ltredirect: prefix or the 12-character start-oauth:
    // prefix, URL-decodes the rest and turns its JSON into popup arguments.
    private void decodeDataFromUrl(WebView view, String url) {
        try {
            String arg = "";
            if (url.startsWith("popup-call:") || url.startsWith("ltredirect:")) {
                int length;
                if (url.startsWith("popup-call:")) {
                    length = 11;
                } else length = 11;
                arg = url.substring(length);
                arg = URLDecoder.decode(arg, "utf-8");
            } else if (url.startsWith("start-oauth:")) {
                arg = url.substring(12);
                arg = URLDecoder.decode(arg, "utf-8");
            }
            if (url.startsWith("ltredirect:")) {
                AnalyticsTracker.INSTANCE.trackPageView("promo lendingtree creditscore", "HrbWebViewClient");
                AnalyticsTracker.INSTANCE.trackDecibelPageView("promo lendingtree creditscore");
            }

            HashMap<String, String> args = getArgumentsFromData(arg);
            // The legal-page test checks the outer scheme URL, not the decoded url argument; the
            // argument only has to be present.
            if (args.get("url") != null &&
                    (url.contains("OnlineServiceAgreement.html") ||
                            url.contains("privacy_policy.html") ||
                            url.contains(UrlProvider.INSTANCE.getLink("giveArReview")) ||
                            url.contains("eSignConsent.html") ||
                            url.contains(UrlProvider.INSTANCE.getLink("previousTaxesLink")) ||
                            url.contains(UrlProvider.INSTANCE.getLink("previousTaxesLinkProd")))) {
                if (view != null)
                    ExternalLinkOpener.INSTANCE.showExternalLink(args.get("url"), view.getContext(),null);
                return;
            }
            // an OAuth sign-in runs in the pop-up call screen; its end-oauth: hands the page's next step back
            if (url.startsWith("start-oauth:") && args.get("url") != null && view != null
                    && view.getContext() instanceof AbsBaseActivity) {
                ((AbsBaseActivity) view.getContext()).openPopUpCall(args.get("url"));
                return;
            }
            if (listener != null) {
                listener.popup(args);
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "popup-call/ltredirect/start-oauth", "url", url);
        }
    }

    // Copies only the known keys into a flat map. getString turns numbers into text, so
    // {"options":{"width":400}} gives width="400". Options share the same map; no option key is
    // the same as a top-level key.
    private HashMap<String, String> getArgumentsFromData(String arg) throws JSONException {
        JSONObject jsonObject = new JSONObject(arg);
        HashMap<String, String> args = new HashMap<>();
        if (jsonObject.has("action")) {
            args.put("action", jsonObject.getString("action"));
        }
        if (jsonObject.has("method")) {
            args.put("method", jsonObject.getString("method"));
        }
        if (jsonObject.has("url")) {
            args.put("url", jsonObject.getString("url"));
        }
        if (jsonObject.has("execute")) {
            args.put("execute", jsonObject.getString("execute"));
        }
        if (jsonObject.has("name")) {
            args.put("name", jsonObject.getString("name"));
        }
        if (jsonObject.has("options")) {
            extractOptions(jsonObject, args);
        }
        return args;
    }

    private void extractOptions(JSONObject jsonObject, HashMap<String, String> args) throws JSONException {
        // getJSONObject throws when options is not an object. The exception reaches
        // decodeDataFromUrl, which reports it and opens no popup.
        JSONObject options = jsonObject.getJSONObject("options");
        if (options.has("location")) {
            args.put("location", options.getString("location"));
        }
        if (options.has("menubar")) {
            args.put("menubar", options.getString("menubar"));
        }
        if (options.has("status")) {
            args.put("status", options.getString("status"));
        }
        if (options.has("titlebar")) {
            args.put("titlebar", options.getString("titlebar"));
        }
        if (options.has("toolbar")) {
            args.put("toolbar", options.getString("toolbar"));
        }
        if (options.has("resizable")) {
            args.put("resizable", options.getString("resizable"));
        }
        if (options.has("width")) {
            args.put("width", options.getString("width"));
        }
        if (options.has("height")) {
            args.put("height", options.getString("height"));
        }
        if (options.has("left")) {
            args.put("left", options.getString("left"));
        }
        if (options.has("top")) {
            args.put("top", options.getString("top"));
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AnalyticsHelper.instance.logInfo(TAG(), "onPageStarted URL=" + url);
        super.onPageStarted(view, url, favicon);
        this.webView = view;
        checkBiometricLoginInteractions(url);
        if (this.listener != null) {
            this.listener.pageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AnalyticsHelper.instance.logInfo(TAG(), "onPageFinished URL=" + url);
        super.onPageFinished(view, url);
        handleDecibelSDKCustomDimension(url, view.getContext());
        if (listener != null)
            listener.pageFinished(url);
        BiometricLoginManager.instance.checkBiometricAvailability();
        // The fingerprint prompt is offered only before login is ready and only when the stored
        // biometric status is ENABLED.
        if (!BiometricLoginManager.instance.getLoginReady()) {
            if (AppPreferences.instance.getBiometricStatus() == BiometricLoginManager.BiometricState.ENABLED) {
                BiometricLoginManager.instance.showFingerprintIfAvailable(view);
            }
        }
        if(url.contains("PaymentCartInfo.hrbx")){
            // Defines the page's CloseModalWindow so that closing the cart calls the Android
            // bridge. The loading indicator is hidden 2800 ms later on this thread's looper, which
            // is the UI thread here.
            view.loadUrl("javascript:function CloseModalWindow() {Android.closeCart();}");
            new Handler().postDelayed(() -> {
                if (listener != null) {
                    listener.hideLoading();
                }
            }, 2800);
        }
        if(listener != null && url.contains("OAUpsell.hrbx")){
            listener.hideLoading();
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        if (!AppConfig.instance.isEmpty(cookies)) {
            handleCookies(cookies);
        }
        handleLoginLogoutURL(view, url);
        BiometricLoginManager.instance.handleBiometricUrl(url);
    }

    // On the login page the HTML is captured twice: the inner HTML goes through the page's Android
    // bridge, and the outer HTML through evaluateJavascript. The second arrives as a JSON-quoted
    // string. On the mobile logout page, only devices that are not biometric are logged out here,
    // with gualogout=true.
    private void handleLoginLogoutURL(WebView view, String url) {
        if (url.contains("LoginRegistration.hrbx")) {
            view.loadUrl("javascript:window.Android.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            view.evaluateJavascript("document.getElementsByTagName('html')[0].outerHTML",
                    value -> {
                        AnalyticsHelper.instance.logInfo(TAG(), "onReceiveValue(value): " + value);
                        if (listener != null)
                            listener.processOuterHTML(value);
                    });
        } else if (url.contains("MobileLogOut.hrbx")) {
            if (!AppConfig.instance.isBiometricDevice()) {
                HashMap<String, String> args = new HashMap<>();
                args.put("gualogout", "true");
                if (listener != null)
                    listener.loggedOut(args);
                sendDeviceInfoCount = 0;
            }
        }
    }

    // The evaluateJavascript result is JSON text, such as "null" or
    // "\"PersonalInfo/PISummary.hrbx\"", so a lenient reader unwraps it. A null result sends the
    // raw "null" text to updateHeader.
    private void readJsonFromURL(String url, String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        try {
            if (reader.peek() == JsonToken.NULL) {
                if (listener != null) {
                    listener.updateHeader(json);
                }
            } else {
                if (reader.peek() == JsonToken.STRING) {
                    String PageNameStr = reader.nextString();

                    if (PageNameStr != null && !PageNameStr.isEmpty()) {
                        if (!pageName.equalsIgnoreCase(PageNameStr)) {
                            AnalyticsHelper.instance.logInfo(TAG(), "page Name===" + PageNameStr);
                            // The rate-app check runs before pageName and consentValue are
                            // updated, so it compares the consent value from the previous page
                            // with the current one.
                            handleShowRateAppModel(PageNameStr);
                            pageName = PageNameStr;
                            consentValue = ConsentManager.INSTANCE.getConsentValue();
                            if (PageNameStr.lastIndexOf('/') != -1) {
                                // Uses the last path segment. For example,
                                // PersonalInfo/PISummary.hrbx gives PISummary.hrbx, which becomes
                                // the help-center entry CommonQuestions,PISummary and the current
                                // page.
                                String decibelPageName = PageNameStr.substring(PageNameStr.lastIndexOf('/') + 1);
                                updateHelpCenterFragmentURL(decibelPageName);
                                handleTaxAssistToast(decibelPageName);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logValue("url", url);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            }
        }
    }
    // Unwraps the page-namespace answer the same way and saves any non-empty string to
    // preferences. Null or non-string results are ignored.
    private void readJsonPageNameSpaceFromURL(String url, String json) {
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        try {
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    String pageNameSpaceStr = reader.nextString();
                    if (pageNameSpaceStr != null && !pageNameSpaceStr.isEmpty()) {
                        AnalyticsHelper.instance.logInfo(TAG(), "page Name Space===" + pageNameSpaceStr);
                        AppPreferences.instance.setPageNameSpace(pageNameSpaceStr);
                    }
                }
            }
        } catch (IOException e) {
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logValue("url", url);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            }
        }
    }

    // Removes the extension: PISummary.hrbx gives CommonQuestions,PISummary. A name with no dot
    // does nothing, and the header is left alone while the preference flag for the help tab is
    // set.
    private void updateHelpCenterFragmentURL(String pageName) {
        if (pageName.lastIndexOf('.') != -1) {
            String helpCenterUrl = "CommonQuestions," + pageName.substring(0, pageName.lastIndexOf('.'));
            AnalyticsHelper.instance.logInfo(TAG(), "help center url is**" + helpCenterUrl);
            if (listener != null && !AppPreferences.instance.getBoolean("hasAtpLoadedInHelpTabOnAtpOutcomeTap", false)) {
                listener.updateHeader(helpCenterUrl);
            }
        }
    }



    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        AnalyticsHelper.instance.logWarning(TAG(), "onReceivedError DESCRIPTION=" + description + " URL=" + failingUrl);

        if (listener != null) {
            listener.receivedError(errorCode, description, failingUrl);
        }
    }

    @Override
    @SuppressLint("WebViewClientOnReceivedSslError")
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load; the listener is not told.
        handler.cancel();
    }


    // Strips the 29-character "send-atomic-sdk-notification:" prefix. TTImportStart is logged
    // before parsing, so it is recorded even for bad JSON. When an accesstoken key exists, the
    // whole JSON text goes to setScreenTitle.
    private void handleAtomicEventCall(String url) {

        url = url.substring(29);
        try {
            AppConfig.instance.getFirebaseAnalytics().logEvent("TTImportStart", null);
            JSONObject jsonObject = new JSONObject(url);
            if (jsonObject.has("accesstoken")) {
                AnalyticsHelper.instance.logInfo("Atomic_SDK", "accesstoken received");
                listener.setScreenTitle(url);
            }
        } catch (JSONException e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logError(TAG(), "Exception", e);
            AnalyticsHelper.instance.logEvent("Event", "send-atomic-sdk-notification", "url", url);
        }
    }

    // A payment confirmation page always sends payment analytics and navigates to transactedUser.
    // Otherwise the same navigation happens when consent was recorded as not true on the previous
    // page and is now true under the TCF framework.
    private void handleShowRateAppModel(String nameSpace) {
        if (listener != null && nameSpace.contains("Payment/NewPaymentConfirmation.hrbx")) {
            sendPaymentAnalytics();
            listener.navigateTo("transactedUser");
            return;
        }
        if (listener != null && this.consentValue != null && !Boolean.parseBoolean(this.consentValue)) {
            if (Boolean.parseBoolean(ConsentManager.INSTANCE.getConsentValue()) && ConsentManager.INSTANCE.getConsentFramework() == ProductCode.TCF) {
                listener.navigateTo("transactedUser");
                sendPaymentAnalytics();
            }
        }
    }

    // Tags the payment event as PriorYearUser or CurrentYearUser from the stored client flag, then
    // logs Completed_Payment with the shared bundle.
    private void sendPaymentAnalytics() {
        if (AppPreferences.instance.isPriorYearClient()) {
            analyticsBundle.putString("user_tenure", "PriorYearUser");
            AnalyticsHelper.instance.logInfo(TAG(),"user_tenure"+analyticsBundle.getString("user_tenure"));
        } else {
            analyticsBundle.putString("user_tenure", "CurrentYearUser");
            AnalyticsHelper.instance.logInfo(TAG(),"user_tenure"+analyticsBundle.getString("user_tenure"));
        }
        AppConfig.instance.getFirebaseAnalytics().logEvent("Completed_Payment", analyticsBundle);
    }

    // Passes the page file name (for example PISummary.hrbx) to the listener as the current page.
    private void handleTaxAssistToast(String decibelPageName) {
        if (listener != null) {
            listener.setCurrentPage(decibelPageName);
        }
    }

    // Only URLs containing da_sid send the current web-view parameters to the analytics SDK, under
    // the "Webview URL" dimension.
    private void handleDecibelSDKCustomDimension(String url, Context context) {
        if (url.contains("da_sid")) {
            AnalyticsHelper.instance.logInfo("DECIBEL", "DECIBEL PARAMS:" + AnalyticsTracker.INSTANCE.getWebViewParamsLiveData().getValue());
            DXA.getInstance(context).sendCustomDimension("Webview URL", AnalyticsTracker.INSTANCE.getWebViewParamsLiveData().getValue());

        }
    }

    // Builds and shows the biometric prompt on the UI thread. Outside BUTTON_TAXES mode it only
    // sets the signup flag. When not in OAuth mode, a retry count above zero skips the prompt, and
    // a shown prompt sets the count to 1. A null view is caught as NullPointerException and
    // ignored.
    public void authenticateUser(Boolean isOauth) {
        try {
            executor = ContextCompat.getMainExecutor(webView.getContext());
            Context context = webView.getContext();
            Activity activity = (Activity) context;
            activity.runOnUiThread(() -> {
                if (AppConfig.instance.getAuthMode() == AppConfig.AuthMode.BUTTON_TAXES) {
                    if (BiometricLoginManager.instance.getRetryCount() > 0 && !isOauth) {
                        return;
                    }
                    // BiometricPrompt needs a FragmentActivity; callbacks run on the main
                    // executor. Errors get no app handling, failures show a toast and success goes
                    // to handleBiometricSuccess.
                    biometricPrompt = new BiometricPrompt((FragmentActivity) activity,
                            executor, new BiometricPrompt.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode,
                                      CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            Toast.makeText(context, "Failed to identify", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // Authentication succeeded
                            handleBiometricSuccess();
                        }
                    });
                    promptInfo = getPromptInfo(activity);
                    // The prompt is shown only while the activity is not finishing and the
                    // biometric-login feature flag is on; otherwise no flags change.
                    if (!activity.isFinishing()) {
                        if (LaunchDarklyManager.instance.isBiometricLoginEnabled())
                        {
                            biometricPrompt.authenticate(promptInfo);
                            BiometricLoginManager.instance.setRetryCount(1);
                            BiometricLoginManager.instance.setSignupFlag(false);
                        }
                    }
                }else {
                    BiometricLoginManager.instance.setSignupFlag(true);
                }
            });
        } catch (NullPointerException ignored) {}
    }

    // Title, subtitle and cancel text come from resources. Strong biometrics are required on Touch
    // ID devices and weak ones elsewhere. A negative button text is needed because device
    // credentials are not allowed.
    private BiometricPrompt.PromptInfo getPromptInfo(Activity activity) {
        BiometricPrompt.PromptInfo.Builder promtifo = new BiometricPrompt.PromptInfo.Builder();
        promtifo.setTitle(activity.getString(R.string.biometric_popup_title));
        promtifo.setSubtitle(getSubTitle(activity));
        promtifo.setNegativeButtonText(activity.getString(R.string.cancel));
        promtifo.setAllowedAuthenticators(AppConfig.instance.isTouchId() ?
                BiometricManager.Authenticators.BIOMETRIC_STRONG : BiometricManager.Authenticators.BIOMETRIC_WEAK);

        return promtifo.build();
    }

    // Biometric devices get the Touch ID or Face ID subtitle; other devices get the generic
    // subtitle filled in with the short user name.
    private String getSubTitle(Activity activity) {
        return AppConfig.instance.isBiometricDevice() ?
                AppConfig.instance.isTouchId() ? activity.getString(R.string.biometric_popup_subtitle_touch_id) :
                        activity.getString(R.string.biometric_popup_subtitle_face_id) :
                activity.getString(R.string.biometric_popup_subtitle, getShortName());
    }

    // Keeps the first three characters of the stored user name only when it is longer than three.
    // For example, "abcdef" gives "abc", while "abc" or anything shorter gives an empty string.
    private String getShortName() {
        String userName = "";
        try {
            String fullName = AppPreferences.instance.getString("username", "");
            if (fullName.length() > 3) {
                userName = fullName.substring(0, 3);
            }
        } catch (Exception e) {
            //do nothing
        }
        return userName;
    }

    // Removes the biometric page when hosted in MainActivity. On a supported device, a biometric
    // device marks login pending and shows the poor-internet state, while other devices show the
    // success page and fill saved credentials. An unsupported device refreshes the dashboard.
    private void handleBiometricSuccess() {
        Activity activity = (Activity) webView.getContext();
        boolean enablePrompt = activity instanceof MainActivity;
        if (enablePrompt) {
            ((MainActivity) activity).removeBiometricPage();
        }
        if (AppConfig.instance.isBiometricSupported(webView.getContext())) {
            if (AppConfig.instance.isBiometricDevice()) {
                BiometricLoginManager.instance.setBiometricLoginPending(true);
                if (listener != null)
                    listener.showPoorInternet();
            } else {
                if (enablePrompt) {
                    ((MainActivity) activity).showBiometricSuccessPage();
                }
                BiometricLoginManager.instance.fillSavedCredentials(webView);
            }
        } else {
            listener.refreshDashboard();
        }
    }

    public static boolean loginSucceeded = false;

    public void onStartProgress(ProgressListener listener) {

    }

    public void onFinishedProgress(ProgressListener listener, int status) {

    }
}
