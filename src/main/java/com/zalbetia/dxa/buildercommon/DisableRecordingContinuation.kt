/*
 * Turns off recording for one screen: the name comes from the argument or, when that is empty,
 * from the activity currently shown. The resolved name is logged and passed to
 * disableScreenConsent.
 */
package com.zalbetia.dxa.buildercommon

internal suspend fun disableRecording(screenName: String, platformImpl: ZalbetiaDXAAllPlatformsImpl) {

    // An empty name falls back to the name of the activity currently shown
    val screenNameUsed: String? = if (screenName.isEmpty()) {
        val currentActivity = platformImpl.activityProvider.currentActivity
        if (currentActivity != null) {
            platformImpl.getScreenName(currentActivity)
        } else {
            null
        }
    } else {
        screenName
    }

    // With no current activity the name stays null, and nothing is logged or disabled.
    screenNameUsed?.let {
        platformImpl.coreSdk.logger.log("disableRecordingOnThisScreen name $screenNameUsed")
        platformImpl.disableScreenConsent.disableRecordingForScreen(screenNameUsed)
    }
}
