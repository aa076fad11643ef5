/*
 * Holds the session token and the time it was last set in static fields shared across the process;
 * the network interceptors read the token on each request to build their Cookie header. Both
 * setSessionAuthToken and clearSession reset the timestamp to zero when no token remains, so a
 * zero time means no token.
 */
package app.network;

import android.text.TextUtils;

import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;

import app.analytics.ErrorReporter;

public class AccountConfig {
	private static String sessionAuthToken;
	/**
	 * Token birthday
	 * */
	private static long tokenTimestamp;

	/**
	 * Sets [sessionAuthToken] and records when it was set.
	 */
	public static void setSessionAuthToken(String newAuthToken){
		AnalyticsHelper.INSTANCE.logInfo("AccountConfig", "setSessionAuthToken()");
		// An empty or null token counts as no token. The warning is logged only when reporting is
		// enabled and a non-empty token is being replaced.
		if (TextUtils.isEmpty(newAuthToken)){
			if (ErrorReporter.isEnabled()) {
				if(!AppConfig.INSTANCE.isEmpty(sessionAuthToken))
					AnalyticsHelper.INSTANCE.logInfo("AccountConfig", "token = NULL!!!");
			}
			tokenTimestamp = 0; // no valid token is present
		} else {
			tokenTimestamp = System.currentTimeMillis(); // token birthday
		}
		sessionAuthToken = newAuthToken;
	}

	/**
	 * Clears user session.
	 */
	public static void clearSession(){
		AppPreferences prefs = AppPreferences.INSTANCE;
		// reset price indicators
		prefs.putString("TCF-price", null);
		prefs.putString("TCL-price", null);
		prefs.putString("TCD-price", null);
		prefs.putString("OPP-price", null);
		// Token and time are reset together, as in the empty-token case of setSessionAuthToken.
		sessionAuthToken = null;
		tokenTimestamp = 0;
	}

	public static String getSessionAuthToken() {
		return sessionAuthToken;
	}

	public static long getTokenTime() {
		return tokenTimestamp;
	}

}
