package app.repository

import app.analytics.ErrorReporter
import app.login.AutofillHelper
import app.network.ApiService2
import com.fentafen.athome.util.AppLogger
import com.fentafen.athome.util.AppPreferences
import kotlin.jvm.internal.Ref
import org.json.JSONException

/**
 * Only failures after api.authorize are caught; an exception from the call itself propagates.
 * isValid is only ever set to true, so with no auth code it keeps the caller's value.
 */
internal suspend fun authorizeTokenCoroutine(api: ApiService2, token: String, isValid: Ref.BooleanRef) {
    val response = api.authorize(token)
    try {
        AppLogger.info(AppRepository.logTag, response.toString())
        AutofillHelper.setAutoLogin(response.hasEULAPrompt)
        val authCode = response.authCode
        if (authCode.isNotEmpty()) {
            AppPreferences.putString("authCode", authCode)
            isValid.element = authCode.isNotEmpty()
        }
    } catch (e: JSONException) {
        // A JSONException is reported and logged, not rethrown, so the final validity log still
        // runs.
        ErrorReporter.report(e)
        AppLogger.error(AppRepository.logTag, "Exception", e)
    }

    AppLogger.info(AppRepository.logTag, "is Token valid: ${isValid.element}")
}
