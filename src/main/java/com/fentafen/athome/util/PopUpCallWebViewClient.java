/*
 * A WebViewClient that catches special URLs from a popup page and turns them into ResultCallback
 * calls instead of loading them. shouldOverrideUrlLoading tests each URL against its patterns in a
 * fixed order; the first match wins, and URLs that match none load normally. popup-call URLs carry
 * URL-encoded JSON whose action field picks close or open handling.
 */
package com.fentafen.athome.util;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.analytics.ErrorReporter;
import app.network.ServerConfig;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class PopUpCallWebViewClient extends WebViewClient {
    private ResultCallback callback;
    /**
     * The view last seen in onPageStarted; the redirect rewrite loads into this view, not into the
     * one passed to shouldOverrideUrlLoading.
     */
    private WebView webView;
    /**
     * Set only by the redirect rewrite and never reset, so after it has run, every end-oauth URL
     * sends the Next script.
     */
    private Boolean isUberRedirect = false;

    public PopUpCallWebViewClient(ResultCallback listener) {
        callback = listener;
    }

    private void endOAuthUrl() {
        if (Boolean.TRUE.equals(isUberRedirect)) {
            callback.onWarning("PageActions.Next();");
        } else {
            callback.onWarning("PageActions.RefreshSmartImport();");
        }
    }

    private void handleJsCall(String url) {
        if (url.contains("atomic-dismiss-upsell")) {
            callback.onWarning("PageActions.AtomicDismissUpsell();");
        }
    }

    private void handlePopUpCall(String url) {
        try {
            // substring(11) cuts off the 11-character "popup-call:" prefix before URL-decoding.
            // For example, popup-call:%7B%22action%22%3A%22Close%22%7D becomes {"action":"Close"}.
            String interceptorUri = URLDecoder.decode(url.substring(11), "utf-8");
            JSONObject actionObj = new JSONObject(interceptorUri);
            if (actionObj.has("action")) {
                // The action is compared ignoring case. A missing or unknown action does nothing,
                // and parse errors are reported together with the URL.
                if (actionObj.getString("action").equalsIgnoreCase("Close")) {
                    handlePopUpCallClose(actionObj, url);
                } else if (actionObj.getString("action").equalsIgnoreCase("Open")) {
                    handlePopUpCallOpen(actionObj, url);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logEvent("Event", "popup-call:", "url", url);
        }
    }

    private void handlePopUpCallClose(JSONObject actionObj, String url) {
        try {
            // The execute value is passed on only if it contains one of these substrings, matched
            // with case; otherwise an empty script is sent, so onWarning is called either way.
            if (actionObj.has("execute") && ((actionObj.getString("execute").contains("SCHOOL")) || actionObj.getString("execute").contains("SCH") || (actionObj.getString("execute").contains("CODE")) || (actionObj.getString("execute").contains("code")) || (actionObj.getString("execute").contains("SetElementValue")) || (actionObj.getString("execute").contains("Navigate")))) {
                callback.onWarning(actionObj.getString("execute"));
            } else {
                callback.onWarning("");
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logEvent("Event", "popup-call:", "url", url);
        }
    }

    private void handlePopUpCallOpen(JSONObject actionObj, String url) {
        try {
            if (actionObj.has("url")) {
                String urlToLoad = actionObj.getString("url").trim();
                // A relative URL gets the server base URL put in front of it.
                if (!(urlToLoad.startsWith("http://") || urlToLoad.startsWith("https://"))) {
                    String baseUrl = ServerConfig.getBaseUrl();
                    urlToLoad = baseUrl + urlToLoad;
                }

                /* If the urlToLoad contains displayreturn.hrbx, pass it on to the listener. */
                if (urlToLoad.trim().toLowerCase().contains("displayreturn.hrbx")) {
                    final HashMap<String, String> actionMap = new HashMap<String, String>();
                    actionMap.put("url", urlToLoad);
                    callback.onResult(actionMap);
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            AnalyticsHelper.instance.logEvent("Event", "popup-call:", "url", url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        final String url = request.getUrl().toString();
        AnalyticsHelper.instance.info("PopUpCallWebViewClient", "shouldOverrideUrlLoading URL=" + url);
        // The rewrite swaps the matched page segment for a host that AppConfig.extractHost takes
        // from the URL, loads the result into the stored view and sets the redirect flag. URLs
        // carrying fixed=true are left alone.
        if (url.contains("GoUber.hrbx") && url.contains("&code=") && !url.contains("fixed=true")) {
            isUberRedirect = true;
            String patchedUrl = url.replace("GoUber.hrbx", AppConfig.instance.extractHost(url));
            webView.loadUrl(patchedUrl);
            return true;
        }
        if (url.startsWith("end-oauth:")) {
            endOAuthUrl();
            return true;
        }

        // Help-center close URLs go to onError with the full URL.
        if (url.contains("CloseIpadHelpCenter.hrbx")) {
            callback.onError(url);
            return true;
        }
        if (url.contains("ondashboard-call")) {
            callback.onWarning("");
            return true;
        }
        // Only PDFs whose URL contains refund-bonus go to onInfo; other PDFs load normally.
        if (url.contains("refund-bonus") && url.endsWith(".pdf")) {
            callback.onInfo(url);
            return true;
        }
        if (url.startsWith("popup-call:")) {
            handlePopUpCall(url);
            return true;
        }
        if (url.startsWith("js-call:")) {
            handleJsCall(url);
            return true;
        }
        // URLs that match no pattern go to the default, which lets the WebView load them.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
