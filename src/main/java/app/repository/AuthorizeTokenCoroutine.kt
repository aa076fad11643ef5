/*
 * Authorizes the token, logs the response, copies its EULA-prompt flag into
 * AutofillHelper.autoLogin and saves a non-empty authCode to preferences. api.authorize sits
 * outside the try, so its failures reach the caller.
 */
package app.repository

import app.analytics.ErrorReporter
import login.BiometricLoginManager as AutofillHelper
import app.network.ApiService2
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import kotlin.jvm.internal.Ref
import org.json.JSONException

internal suspend fun authorizeTokenCoroutine(api: ApiService2, token: String, isValid: Ref.BooleanRef) {
    val response = api.authorize(token)
    try {
        AnalyticsHelper.info(AppRepository.getLogTag(), response.toString())
        AutofillHelper.autoLogin = response.hasEULAPrompt
        val authCode = response.authCode
        // isValid is written only here, so an empty authCode leaves the caller's initial value
        // unchanged.
        if (authCode.isNotEmpty()) {
            AppPreferences.putString("authCode", authCode)
            isValid.element = authCode.isNotEmpty()
        }
    } catch (e: JSONException) {
        ErrorReporter.report(e)
        AnalyticsHelper.error(AppRepository.getLogTag(), "Exception", e)
    }

    AnalyticsHelper.info(AppRepository.getLogTag(), "is Token valid: ${isValid.element}")
}
