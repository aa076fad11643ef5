/*
 * Keeps the server domain in a static field and derives the base, login and identity-provider
 * URLs, each replaceable by one system property. getBaseUrl stores its fallback into the domain
 * used by the API clients, and setDomain replaces it. loadLoginUrl builds a login URL from
 * preferences, settings and user data, then passes on, through an analytics subject, each URL that
 * subject emits.
 */
package app.network;

import android.content.Context;

import com.fentafen.athome.data.ApplicationSettings;
import com.fentafen.athome.data.TaxPrepMobileObjects;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AppPreferences;

import app.analytics.AnalyticsTracker;
import login.BiometricLoginManager;

import io.reactivex.observers.DisposableObserver;

public class ServerConfig {

	/** A system property that, when set, points the backend's hosts at another server (a stand-in on this machine). */
	public static final String SERVER_URL_PROPERTY = "taxapp.server.url";

	private static String domain;

	public static String getDomain() {
		return domain;
	}

	public static String getBaseUrl() {
		// Once a value is stored, later property changes are ignored until setDomain changes it.
		// After setDomain(null), the next call falls back again.
		if (domain != null) {
			String baseUrl = domain;
			return baseUrl;
		} else {
			domain = System.getProperty(SERVER_URL_PROPERTY, "https://taxes.taxapp.example");
			return domain;
		}
	}

	/**
	 * Unlike getBaseUrl, this method and getIdpUrl never read or store domain. With the property
	 * set, all three return the same value.
	 */
	public static String getLoginBaseUrl() {
		return System.getProperty(SERVER_URL_PROPERTY, "https://login.taxes.taxapp.example");
	}

	public static String getIdpUrl() {
		return System.getProperty(SERVER_URL_PROPERTY, "https://" + "idp.taxapp.example");
	}

	public static void loadLoginUrl(final LoginUrlCallback callback, Context context) {
		String loginUrl;
		// A saved login URL wins over the built template. If it has no {taxyear} placeholder, the
		// replace calls below leave it unchanged.
		if (! AppConfig.INSTANCE.isEmpty(AppPreferences.INSTANCE.getLoginUrl())){
			loginUrl = AppPreferences.INSTANCE.getLoginUrl();
		} else {
			loginUrl = getLoginBaseUrl() + "/taxapp/login/LoginRegistration.hrbx?PS=Y&TaxYear={taxyear}&TaxType=TFM";
		}
		// fill in the tax year, 2023 when the settings have none
		ApplicationSettings settings = TaxPrepMobileObjects.getInstance().getSettings();
		if (settings != null) {
			String taxYear = settings.getTaxYear();
	        if (taxYear != null) {
		        loginUrl = loginUrl.replace("{taxyear}", taxYear);
	        } else {
		        loginUrl = loginUrl.replace("{taxyear}", "2023");
			}
		} else {
			loginUrl = loginUrl.replace("{taxyear}", "2023");
		}

		loginUrl = loginUrl + "&hrbuid=" + AppConfig.INSTANCE.getUserId();

		if (AppPreferences.INSTANCE.getBiometricStatus() == BiometricLoginManager.BiometricState.ENABLED) {
			loginUrl = loginUrl + "&lp=si";
		}
		AnalyticsHelper.INSTANCE.logDebug("nks", loginUrl);

		// The callback is not given loginUrl directly. It receives each URL the tracker's subject
		// emits, on the main thread, and errors or completion are ignored.
		AnalyticsTracker.INSTANCE
				.getUrlSubject()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new DisposableObserver<String>() {
					@Override
					public void onComplete() {}

					@Override
					public void onError(Throwable e) {}

					@Override
					public void onNext(String url) {
						if (null != callback) {
							callback.onLoginUrl(url);
							AnalyticsHelper.INSTANCE.logDebug("nks", "getLoginUrl()=" + url);
						}
					}
				});
		AnalyticsTracker.INSTANCE.appendVisitorInfo(loginUrl, context);

	}

	public static void setDomain(String mCurrentDomain){
		AnalyticsHelper.INSTANCE.logDebug("Server", "setDomain(), domain=" + mCurrentDomain);
		domain = mCurrentDomain;
	}

	public interface LoginUrlCallback {
		void onLoginUrl(String url);
	}
}
