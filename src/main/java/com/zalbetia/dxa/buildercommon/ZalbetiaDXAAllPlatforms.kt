package com.zalbetia.dxa.buildercommon

import com.zalbetia.dxa.common.enums.Currency
import com.zalbetia.dxa.common.enums.CustomerConsentType

/**
 * Client DXA interface shared by all platforms.
 */
public interface ZalbetiaDXAAllPlatforms {
	/**
	 * Specify the [CustomerConsentType] granted by the end user of your application.
	 */
	public fun setConsent(consent: CustomerConsentType)

	/**
	 * Specify if the current session's data should get retained.
	 */
	public fun setRetention(retention: Boolean)

	/**
	 * Specify the color used for masking.
	 */
	public fun setMaskingColor(color: String)

	/**
	 * Disable session replay and all analytics for the current [Activity].
	 * The screen identifier will be the activity name.
	 */
	public fun disableAnalyticsAndRecordingOnThisScreen()

	/**
	 * Disable session replay and all analytics for the screen with the specified [name].
	 * The screen identifier is the activity name or the specified [name].
	 */
	public fun disableAnalyticsAndRecordingOnThisScreen(name: String)

	/**
	 * Disable New Session Recordings for the current [Activity].
	 * The screen identifier will be the activity name.
	 */
	public fun disableRecordingOnThisScreen()

	/**
	 * Disable New Session Recordings for the screen with the specified [name].
	 * The screen identifier is the activity name or the specified [name].
	 */
	public fun disableRecordingOnThisScreen(name: String)

	/**
	 * Send custom dimensions with defined name and value for the current screen tracking session.
	 */
	public fun sendCustomDimension(name: String, value: String)

	/**
	 * Send custom dimensions with defined name and value for the current screen tracking session.
	 */
	public fun sendCustomDimension(name: String, value: Boolean)

	/**
	 * Send custom dimensions with defined id and value for the current screen tracking session.
	 */
	public fun sendCustomDimension(id: String, value: Int)

	/**
	 * Send custom dimensions with defined name and value for the current screen tracking session.
	 */
	public fun sendCustomDimension(name: String, value: Double)

	/**
	 * Send non-monetary goal with a defined goalId and value of 0
	 */
	public fun sendGoal(goalId: String)

	/**
	 * Send non-monetary goal with a defined goalId and value
	 */
	public fun sendGoal(goalId: String, value: Double)

	/**
	 * Send monetary goal with defined goalId, value, and currency
	 */
	public fun sendGoal(goalId: String, value: Double = 0.0, currency: Currency = Currency.EMPTY)

	/**
	 * Allow uploading of data only over wifi.
	 */
	public fun sendDataOverWifiOnly()

	/**
	 * Send HTTP error with [code]
	 */
	public fun sendHttpError(code: Int)

	/**
	 * Enable or disable recording for this current session.
	 */
	public fun enableSessionForRecording(enable: Boolean)

	/**
	 * Enable or disable analytics for this current session.
	 */
	fun enableSessionForAnalytics(enable: Boolean)

	/**
	 * Common WebView Session Parameters.
	 */
	public val webViewParams: String

	/**
	 * Gets the current session ID
	 */
	public val sessionId: String

	/**
	 * Listen to the last session url when matching event occurs
	 */
	public fun onSessionUrlReceived(listener: (sessionUrl: String) -> Unit)

	/**
	 * Gets the last session url triggered by an event set of matching criteria.
	 */
	public val sessionUrl: String
}
