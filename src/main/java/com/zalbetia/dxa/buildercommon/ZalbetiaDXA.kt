package com.zalbetia.dxa.buildercommon

import android.app.Activity
import android.view.View
import com.zalbetia.dxa.common.enums.DXAConfigurationMask
import com.zalbetia.dxa.common.enums.FormTrackingType
import com.zalbetia.dxa.common.internal.models.DXAConfig

/**
 * Client DXA interface extending [ZalbetiaDXAAllPlatforms].
 */
public interface ZalbetiaDXA : ZalbetiaDXAAllPlatforms {

	/**
	 * Initialize DXA with the provided [DXAConfig]
	 */
	public fun initialize(config: DXAConfig)

	/**
	 * Mask the given views when capturing the [Activity].
	 */
	public fun mask(activity: Activity, views: List<View>)

	/**
	 * Remove previously specified masks.
	 */
	public fun unmask(activity: Activity, views: List<View>)

	/**
	 * Manually start a screen tracking session.
	 */
	public fun startScreen(screenName: String)

	/**
	 * Has no documentation of its own. It takes the same argument as startScreen, and what it does
	 * is decided by the implementing class.
	 */
	public fun startNewScreen(screenName: String)

	/**
	 * Stop the manually started screen tracking session.
	 */
	public fun stopScreen()

	// Form tracking

	/**
	 * Manually start form tracking sessions.
	 * @param type form type
	 * @param fields field names
	 */
	public fun startFormTracking(type: FormTrackingType, fields: List<String> = listOf())

	/**
	 * Send form error associated with a view.
	 * @param formName form name
	 * @param view associated view
	 */
	public fun sendFormError(formName: String, view: View)

	/**
	 * Send successful form submission for the current form tracking session.
	 * @param formName form name
	 */
	public fun sendFormSubmission(formName: String)

	/**
	 * Send successful form submission for the current form tracking session.
	 */
	public fun sendFormSubmission()

	/**
	 * Specify which [com.zalbetia.dxa.common.enums.DXAConfigurationMask]s to be automatically masked.
	 */
	public fun setAutoMasking(masks: List<DXAConfigurationMask>)

	/**
	 * Start listening to any view changes for this [View]
	 */
	public fun startListeningViewChanges(view: View)

	/**
	 * Stop listening to any view changes for this [View]
	 */
	public fun stopListeningViewChanges(view: View)
}
