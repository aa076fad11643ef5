/*
 * Interface that a WebView host implements to receive page events and commands: requests starting
 * and ending, errors and lost connections, navigation and title changes, and popup, logout and
 * shutdown actions passed as string maps. It also receives scripts to evaluate and answers
 * questions about its state, such as whether a modal or a chat is open. The methods that return a
 * boolean or a String let the caller read host state; the rest are notifications.
 */
package com.fentafen.athome.util;

import java.util.HashMap;

import org.json.JSONObject;

public interface WebViewCallback {

	 void openMainMenu();

	 void connectionLost();

	 void closeHelp(String message);

	 void receivedError(int errorCode, String description, String failingUrl);

	 void resetDashboard();

	 boolean isPreviewCart();

	 void showPoorInternet();

	 boolean isChatActive();

	 void popup(HashMap<String, String> actionMap);

	 void pageFinished(String url);

	 void shutdown(HashMap<String, String> actionMap);

	 void learnMore(String url);

	 void onDataReceived(String scriptToEvaluate);

	 void hideLoading();

	 void endRequest();

	 void beginRequest(boolean loading);

	 void manageMyAccount(HashMap<String, String> actionMap);

	 void trackScreen(JSONObject jsonObject);

	 void setCurrentPage(String value);

	 void loggedOut(HashMap<String,String> actionMap);

	 void ocrCapture();

	 void navigateTo(String value);

	 void setScreenTitle(String title);

	 boolean isHostedInMainActivity();

	 void processOuterHTML(String data);

	 void sendDeviceInfo();

	 void openUrlInBlockActivity(String url);

	 void pageStarted(String data);

	 void setWebState(Boolean enabled);

	 void handleChatEvent(String msg);

	 boolean isModalOpen();

	 void updateHeader(String title);

	 void refreshDashboard();

	 String getTag();

	 void showBiometricPage();

	 void openHelpCenter();
}
