/*
 * Exchanges the saved authCode for a refresh token and hands it back through tokenHolder. If no
 * authCode was stored, an empty string is sent. A non-empty token is saved and sets biometric
 * status to ENABLED.
 */
package app.repository

import login.BiometricLoginManager as AutofillHelper
import app.network.ApiService2
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import kotlin.jvm.internal.Ref

internal suspend fun createRefreshTokenCoroutine(api: ApiService2, tokenHolder: Ref.ObjectRef<String>) {
    tokenHolder.element = api.createRefreshToken(AppPreferences.getString("authCode", ""))
    // Logs only whether a token arrived, not its value.
    AnalyticsHelper.info(AppRepository.getLogTag(), "createRefreshToken(): received=${tokenHolder.element.isNotEmpty()}")
    if (tokenHolder.element.isNotEmpty()) {
        AppPreferences.putString("refresh-token", tokenHolder.element)
        AppPreferences.biometricStatus = AutofillHelper.BiometricState.ENABLED
    }
}
