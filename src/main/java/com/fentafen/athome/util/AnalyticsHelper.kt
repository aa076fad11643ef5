/*
 * Starts App Center with its Analytics and Crashes services under one of three app keys, chosen by
 * build type and soft-launch state, and sends a few custom events with string properties through
 * App Center Analytics. startAnalytics picks an environment label, startAppCenter maps that label
 * to a key lookup in Keys, and the track methods then send events. The logging, logEvent-style and
 * error methods take their arguments and do nothing with them.
 */
package com.fentafen.athome.util

import android.app.Activity
import app.analytics.ErrorReporter
import com.fentafen.athome.Keys
import com.fentafen.athome.MobileApplication
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import java.util.Collections
import java.util.HashMap

object AnalyticsHelper {
    /**
     * Environment labels that are only compared against each other in startAppCenter, so their
     * text matters just for that matching.
     */
    private lateinit  var productionEnv : String
    private lateinit var debugEnv :  String
    private lateinit var  stagingEnv : String


    init {
        productionEnv= "Production"
        debugEnv = "QA_Debug"
        stagingEnv = "Production_Staging"
    }

    /**
     * Compares env with each label in turn and starts App Center with the matching key variant,
     * each one also chosen by MobileApplication.isAmazonDevice(). A null env, or a label that
     * matches none of the three, starts nothing.
     */
    private fun startAppCenter(env: String?, activity: Activity) {
        if (env.equals(productionEnv)) {
            AppCenter.start(
                activity.application,
                Keys.appCenterAppSecret(MobileApplication.isAmazonDevice()),
                Analytics::class.java,
                Crashes::class.java
            )
        } else if (env.equals(stagingEnv)) {
            AppCenter.start(
                activity.application,
                Keys.appCenterAppSecretSoftLaunch(MobileApplication.isAmazonDevice()),
                Analytics::class.java,
                Crashes::class.java
            )
        } else if (env.equals(debugEnv)) {
            AppCenter.start(
                activity.application,
                Keys.appCenterAppSecretDebug(MobileApplication.isAmazonDevice()),
                Analytics::class.java,
                Crashes::class.java
            )
        }
    }

    /**
     * A production build in soft launch gets the staging label and the soft-launch key. Any other
     * production build gets the production key. A non-production build gets the debug key whatever
     * ErrorReporter.isSoftLaunch() returns.
     */
    fun startAnalytics(activity: Activity) {
        if (MobileApplication.isProdBuild()) {
            if (ErrorReporter.isSoftLaunch()) {
                startAppCenter(stagingEnv, activity)
            } else {
                startAppCenter(productionEnv, activity)
            }
        } else {
            startAppCenter(debugEnv, activity)
        }
    }

    /** Java callers reach this object as `AnalyticsHelper.instance`. */
    @JvmField
    val instance: AnalyticsHelper = this

    // The log functions below intentionally do nothing.
    fun logInfo(tag: String?, msg: String?) {
    }

    fun logDebug(tag: String?, msg: String?) {
    }

    @JvmOverloads
    fun logWarning(tag: String?, msg: String?, e: Throwable? = null) {
    }

    fun logError(tag: String?, msg: String?) {
    }

    fun logError(tag: String?, msg: String?, e: Throwable?) {
    }

    fun logError(e: Throwable?) {
    }

    fun logVerbose(tag: String?, msg: String?) {
    }

    fun logException(e: Throwable?) {
    }

    @JvmOverloads
    fun logException(tag: String?, msg: String?, e: Throwable? = null) {
    }

    fun logThrowable(e: Throwable) {
    }

    fun log(tag: String?, msg: String?) {
    }

    fun d(tag: String?, msg: String?) {
    }

    fun debug(tag: String?, msg: String?) {
    }

    fun info(tag: String?, msg: String?) {
    }

    fun verbose(tag: String?, msg: String?) {
    }

    fun track(tag: String?, msg: String?) {
    }

    fun warn(tag: String?, msg: String?) {
    }

    fun warning(tag: String?, msg: String?) {
    }

    fun logMessage(tag: String?, msg: String?) {
    }

    fun logValue(key: String?, value: String?) {
    }

    @JvmOverloads
    fun error(tag: String?, msg: String?, e: Throwable? = null) {
    }

    fun error(e: Throwable?) {
    }

    fun errorWithThrowable(tag: String?, msg: String?, e: Throwable?) {
    }

    fun logErrorWithCause(tag: String?, msg: String?, e: Throwable?) {
    }

    /** Name first, then key/value pairs, optionally followed by a tag. */
    fun logEvent(vararg values: String?) {
    }

    fun logAlert(vararg values: String?) {
    }

    fun logCustomEvent(vararg values: String?) {
    }

    /**
     * Sends nothing when fileName is null or empty; otherwise the sent event carries the single
     * property key mapped to fileName.
     */
    fun trackEvent(tag: String, key: String, fileName: String?, tapId: String?) {
        if (fileName == null || fileName.isEmpty() ) {
            return
        }
        Analytics.trackEvent(tag, Collections.singletonMap(key, fileName))
        val eventProperties = HashMap<String, String?>()
        eventProperties[key] = fileName
        if (tapId != null) {
            eventProperties["File"] = tapId
        }
    }

    /**
     * Null values are left out rather than sent. If key1 equals key2, the second value replaces
     * the first. A key named "File" is overwritten by a non-null fileName, because that entry is
     * put last. With all three values null, the event goes out with no properties.
     */
    fun trackEventWithFile(tag: String, key1: String, value1: String?, key2: String, value2: String?, fileName: String?) {
        val eventProperties = HashMap<String, String>()
        if (value1 != null) {
            eventProperties[key1] = value1
        }
        if (value2 != null) {
            eventProperties[key2] = value2
        }
        if (fileName != null) {
            eventProperties["File"] = fileName
        }

        Analytics.trackEvent(tag, eventProperties)
    }

    fun trackJsCallException(key: String, value: String) {
        Analytics.trackEvent("JsCallException", Collections.singletonMap(key, value))
    }

    /**
     * Uses the same event name as trackJsCallException; if key1 equals key2, only value2 is kept.
     */
    fun trackJsCallExceptionPair(key1: String, value1: String,
        key2: String, value2: String) {
        val eventProperties = HashMap<String, String>()
        eventProperties[key1] = value1
        eventProperties[key2] = value2
        Analytics.trackEvent("JsCallException", eventProperties)
    }
}
