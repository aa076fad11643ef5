/*
 * Turns off both analytics and recording for one screen. run uses the given name, or the current
 * activity's screen name when the given name is empty, then logs it and marks it in
 * disableScreenConsent.
 */
package com.zalbetia.dxa.buildercommon

internal class DisableScreenAnalyticsAndRecording(
	private val screenName: String,
	private val platformsImpl: ZalbetiaDXAAllPlatformsImpl,
) {

	fun run() {
		// An empty name targets the screen of the current activity
		val screenNameToDisable = when (screenName.isEmpty()) {
			true -> platformsImpl.activityProvider.currentActivity?.let { platformsImpl.getScreenName(it) }
			false -> screenName
		}

		// When the name is empty and no activity is current, nothing is logged or disabled.
		screenNameToDisable?.let {
			with(platformsImpl) {
				coreSdk.logger.log("disableAnalyticsAndRecordingOnThisScreen name $screenNameToDisable")
				disableScreenConsent.disableAnalyticsForScreen(screenNameToDisable)
				disableScreenConsent.disableRecordingForScreen(screenNameToDisable)
			}
		}
	}
}
