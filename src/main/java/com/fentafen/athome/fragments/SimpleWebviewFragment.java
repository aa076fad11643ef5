/*
 * Hosts a WebView page given by the "url" argument and turns special URLs from that page into
 * activity results. The WebViewClient routes each navigation. YouTube links open externally, and
 * plus-upsell pages can finish with a "plus" result. "js-call:" and modal-close URLs finish with
 * upsell, live-chat or consent extras, and a cancelled login just closes the screen. Each page
 * start arms a 15-second timeout that checks pageLoaded. Any error sets hasError, which stops the
 * timeout logic until Retry clears it. Losing the network while visible shows the host's
 * connection error dialog, whose Retry reloads the current URL.
 */
package com.fentafen.athome.fragments;

import listeners.LoadingListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.analytics.AnalyticsTracker;
import app.analytics.ErrorReporter;
import login.BiometricLoginManager;
import app.repository.AppRepository;

import com.fentafen.AtHome.R;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppPreferences;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.ExternalLinkOpener;

public class SimpleWebviewFragment extends AbsBaseFragment {
	private static final String TAG = SimpleWebviewFragment.class.getName();
	private WebView webView;
	Handler loadTimeoutHandler;
	Runnable loadTimeoutRunnable;
	/**
	 * Each page start resets this and each page finish sets it; the timeout acts only while it is
	 * still false.
	 */
	boolean pageLoaded = false;
	/**
	 * This is the host activity when it implements LoadingListener; when it is null, progress is
	 * not reported.
	 */
	private LoadingListener callback;
	/**
	 * Any resource error sets this, and only a load from onCreateView or Retry clears it; while it
	 * is set, page start, page finish and the timeout do nothing.
	 */
	private boolean hasError = false;
	private Activity activity;

	private void processUpsellArguments() {
		// "isUpsell" is checked on its own, and then at most one of the TPR, quicker-support and
		// pre-chat flags is handled, in that order.
		if (getArguments().getBoolean("isUpsell", false)) {
			finishWithLiveChat(false, false);
		}
		if (getArguments().getBoolean("TPRUpsell", false)) {
			finishWithTprUpsell(false);

		} else if (getArguments().getBoolean("quickerSupport", false)) {
			if (activity != null) {
				activity.finish();
			}
		} else if (getArguments().getBoolean("preChatConsentAgreement", false)) {
			finishWithPreChatConsent();
		}
	}

	private void handleJsCall(String url) {
		if (url.contains("atomic-dismiss-upsell")) {
			finishWithAtomicDismiss();
		}
		if (url.contains("dismiss-upsell")) {
			// A dismiss finishes with the TPR result when the page was opened as a TPR upsell, and
			// with the live-chat result otherwise.
			if (getArguments().getBoolean("TPRUpsell", false)) {

				finishWithTprUpsell(true);

			} else {
				finishWithLiveChat(false, true);
			}
			AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
			tracker.trackEvent(tracker.getOnlineAssistanceOffer(), tracker.getOaDismiss(), "b");
			tracker.trackDecibelButtonClick(tracker.getOnlineAssistanceOffer(), tracker.getOaDismiss());

		} else if (url.contains("chat-taxpro")) {
			finishWithLiveChat(true, true);
			AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
			tracker.trackEvent(tracker.getOnlineAssistanceOffer(), tracker.getOaChatFromUpsell(), "b");
			tracker.trackDecibelButtonClick(tracker.getOnlineAssistanceOffer(), tracker.getOaChatFromUpsell());
		}
	}

	private void markPageLoaded() {
		if (hasError) return;
		pageLoaded = true;
	}

	private void startLoadTimeout() {
		if (hasError) return;
		pageLoaded = false;
		// Each page start cancels the pending timeout before posting a new one, so only the latest
		// load is timed; 15 * 1000 gives 15000 ms.
		loadTimeoutHandler.removeCallbacks(loadTimeoutRunnable);
		loadTimeoutHandler.postDelayed(loadTimeoutRunnable, 15 * 1000);
	}

	private boolean handlePlusUpgradeUrl(String url) {
		// Returning true tells shouldOverrideUrlLoading that the WebView must not load this URL.
		if (url.contains("upgrade-free-to-plus:")) {
			AppRepository appRepository = AppRepository.INSTANCE;
			appRepository.setDeviceInfoSent(true);
			finishWithPlus(true);
			return true;
		} else if (url.contains("popup-call") && url.contains("MODALWINDOWCLOSE")) {
			finishWithPlus(false);
			return true;
		}
		return false;
	}

	private void handleModalClose(String url) {
		if (url.contains("popup-call") && url.contains("action") && url.contains("MODALWINDOWCLOSE")) {
			processUpsellArguments();
		}

	}

	private void updateProgress(int progress) {
		if (callback != null) {
			// Every progress update reports loading as started, and only a value of exactly 100
			// reports it as ended.
			callback.onLoadingChanged(true);
			if (progress == 100) {
				callback.onLoadingChanged(false);
			}
		}
	}

	private void handleBiometricRequest(WebView view, WebResourceRequest request) {
		// shouldInterceptRequest runs off the main thread, so the alert for the enable action is
		// posted to the main looper. The disable action clears the stored credentials right away.
		if (request.getUrl().toString().contains("action=TIEnabled")) {
			AnalyticsTracker.INSTANCE.trackEvent("mobilenative.biometriclogin", "management enabled");
			AppPreferences.INSTANCE.setBiometricStatus(BiometricLoginManager.BiometricState.NOTREGISTERED);

			new Handler(getContext().getMainLooper()).post(() -> {
				openRequestUrl(request, view);

			});
		}
		if (request.getUrl().toString().contains("action=TIDisabled")) {
			AnalyticsTracker.INSTANCE.trackEvent("mobilenative.biometriclogin", "management disabled");
			AppPreferences.INSTANCE.setBiometricStatus(BiometricLoginManager.BiometricState.DISABLED);
			AppPreferences.INSTANCE.putString("username", "");
			AppPreferences.INSTANCE.putString("password", "");
		}
	}

	private void cancelSslError(SslErrorHandler handler) {
		// Cancelling stops the load of the resource that raised the SSL error.
		handler.cancel();
	}

	private static void openRequestUrl(WebResourceRequest request, WebView view) {
		ExternalLinkOpener.INSTANCE.showUrlAlert(request.getUrl().toString(), view.getContext());
	}

	private void onLoadTimeout() {
		AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "onPageStarted Runnable");
		if (hasError) return;
		// This runs 15 s after page start and does nothing if the page finished, an error arrived,
		// or the fragment is not visible.
		if (!pageLoaded && isVisible()) {
			reportConnectionDelay();
		}
	}

	private void reportConnectionDelay() {
		// With the network up, the delay is logged with the URL and the device model and OS;
		// without it, the user sees the connection error dialog.
		if (AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
			AnalyticsHelper.INSTANCE.logAlert("connection delay alert",
					"url", "URL: " + (webView != null ? webView.getUrl() : "null"),
					"Data", "Device Type: " + android.os.Build.MODEL.trim() + " Device OS:" + android.os.Build.VERSION.RELEASE.trim(),
					getLogTag());
		} else {
			showPoorInternet();
		}
	}

	private void onRetryClicked(DialogInterface dialog, int which) {
		// There is nothing to reload when the WebView has no URL yet.
		if (webView == null || webView.getUrl() == null) return;
		AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "Retry Clicked");
		if (AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
			// Clearing hasError lets the next page start arm the timeout again.
			hasError = false;
			webView.loadUrl(webView.getUrl());
		} else {
			showPoorInternet();
		}
	}

	private void finishWithAtomicDismiss() {
		AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "sendAtomicOutCome()");
		if (activity != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("isAtomic", true);
			// The host receives this script text in the result extras.
			String js = "PageActions.AtomicDismissUpsell();";
			returnIntent.putExtra("jsFromPopUpCallPage", js);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}

	private void finishWithTprUpsell(boolean refresh) {
		// This finish helper and the others below do nothing when onAttach got a Context that is
		// not an Activity.
		if (activity != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("refreshTaxes", refresh);
			returnIntent.putExtra("isTPRUpsell", true);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}

	private void finishWithLiveChat(boolean openLiveChat, boolean fromUpsell) {
		if (activity != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("iisOpenLiveChat", openLiveChat);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}

	private void finishWithPlus(boolean showPlusUI) {
		if (activity != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("plus", showPlusUI);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}

	private void setUserAgent() {
		webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
	}

	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, int progress) {
				updateProgress(progress);
			}
		});
		setUserAgent();
        // Compatibility mode lets the WebView load some insecure subresources on secure pages, as
        // WebSettings defines it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "onPageFinished url:" + url);
				markPageLoaded();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "onPageStarted url:" + url);
				startLoadTimeout();
			}


			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "onReceivedError: " + error.getDescription());
				hasError = true;
			}


			@Override
			@SuppressLint("WebViewClientOnReceivedSslError")
			public void onReceivedSslError(final WebView view, final SslErrorHandler sslHandler, SslError error) {
				cancelSslError(sslHandler);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				handleBiometricRequest(view, request);
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();

				AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "shouldoverrideurlpluscallmodal " + url);
				// The checks run in order: YouTube link, then the plus-upsell argument, then
				// everything else. A plus-upsell URL that handlePlusUpgradeUrl does not match
				// falls through to normal loading.
				if (url.contains("https://youtu.be")) {
					ExternalLinkOpener.INSTANCE.showExternalLink(url, getContext(), null);
					return true;
				} else if (getArguments() != null && getArguments().getBoolean("isPlusUpsell", false)) {
					AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "IS_PLUS_UPSELL " + url);
					if (handlePlusUpgradeUrl(url)) {
						return true;
					}
				} else {
					// Close the screen when the user cancels the login
					if (url.toLowerCase().contains("user_cancelled_login")) {
						webView.stopLoading();
						if (activity != null) {
							activity.finish();
						}
						return true;
					} else if (url.startsWith("js-call:")) {
						handleJsCall(url);
						return true;
					} else {
						// Any other URL still loads normally after the modal-close check.
						handleModalClose(url);
						return super.shouldOverrideUrlLoading(view, request);
					}
				}
				return super.shouldOverrideUrlLoading(view, request);
			}
		});
	}

	private void finishWithPreChatConsent() {
		if (activity != null) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("preChatConsentAgreement", true);
			activity.setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			this.activity = (Activity) activity;
		}
		try {
			if (activity instanceof LoadingListener) {
				this.callback = (LoadingListener) activity;
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate(R.layout.fragment_simple_webview, container, false);
		webView = rootView.findViewById(R.id.simple_webview);
		setupWebView();
		Bundle webBundle = getArguments();
		if (webBundle != null) {
			String URL = webBundle.getString("url");
			String Title = webBundle.getString("title");


			// Missing keys read as false; either flag makes the host header show the "title"
			// argument.
			Boolean datasec = webBundle.getBoolean("datasecurity");
			Boolean isViewReceipt = webBundle.getBoolean("isViewReceipt");
			//datasec variable tells whether the page to load is dta security or not
			if (datasec || isViewReceipt) {
				((TextView) getActivity().findViewById(R.id.txtSinglePaneHeader)).setText(Title);
			}

			// Without a "url" argument nothing loads, and the timeout is never armed.
			if (URL != null) {
				hasError = false;
				webView.loadUrl(URL);
			}

		}
		// startLoadTimeout and onLoadTimeout use these two fields, so they must be set before any
		// page-start callback runs.
		loadTimeoutHandler = new Handler(Looper.getMainLooper());
		loadTimeoutRunnable = this::onLoadTimeout;

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is checked on every resume, so coming back to the screen while offline shows the
		// dialog again.
		if (isVisible() && !AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
			showPoorInternet();
		}
	}

	@Override
	protected void onConnectionChanged(Boolean connected) {
		super.onConnectionChanged(connected);
		AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "onNetworkConnectionChanged(): " + connected);
		// connected may be null, and only an explicit false shows the dialog.
		if (isVisible() && Boolean.FALSE.equals(connected)) {
			showPoorInternet();
		}
	}

	private void showPoorInternet() {
		AnalyticsHelper.INSTANCE.logDebug(getLogTag(), "showPoorInternet()");
		// A host that is not an AbsBaseActivity shows no dialog.
		if (requireActivity() instanceof AbsBaseActivity) {
			((AbsBaseActivity) requireActivity()).showConnectionErrorDialog(this::onRetryClicked);
		}
	}

	@Override
	public String getLogTag() {
		return "SimpleWebviewFragment";
	}
}
