package com.fentafen.athome.util;

import java.util.HashMap;

import org.json.JSONObject;

public interface WebViewCallback {

	 void showProgress();

	 void hideProgress();

	 void showMessage(String message);

	 void showError(int errorCode, String description, String failingUrl);

	 void closeView();

	 boolean canGoBack();

	 void reloadPage3();

	 boolean isLoading();

	 void handleReturnUrl(HashMap<String, String> actionMap);

	 void closeHelpCenter(String url);

	 void openExternalLink(HashMap<String, String> actionMap);

	 void openPdf(String url);

	 void evaluateScript(String scriptToEvaluate);

	 void hideKeyboard();

	 void refreshPage();

	 void setLoadingState(boolean loading);

	 void openDialog(HashMap<String, String> actionMap);

	 void handleJsonResult(JSONObject jsonObject);

	 void saveValue(String value);

	 void trackEvent(HashMap<String,String> actionMap);

	 void onDismiss();

	 void navigateTo(String value);

	 void setTitle(String title);

	 boolean isVisible2();

	 void processOuterHTML(String data);

	 void clearCache();

	 void loadUrl3(String url);

	 void setValue(String data);

	 void setEnabled(Boolean enabled);

	 void showToast(String msg);

	 boolean onBackPressed2();

	 void setHeader(String title);

	 void refreshData();

	 String getTag();

	 void scrollToTop();

	 void showBackButton();
}
