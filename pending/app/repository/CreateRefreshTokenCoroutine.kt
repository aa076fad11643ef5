package app.repository

import app.login.AutofillHelper
import app.network.ApiService2
import com.fentafen.athome.util.AppLogger
import com.fentafen.athome.util.AppPreferences
import kotlin.jvm.internal.Ref

internal suspend fun createRefreshTokenCoroutine(api: ApiService2, tokenHolder: Ref.ObjectRef<String>) {
    // Falls back to an empty auth code when none has been stored.
    tokenHolder.element = api.createRefreshToken(AppPreferences.getString("authCode", ""))
    AppLogger.info(AppRepository.logTag, "createRefreshToken(): received=${tokenHolder.element.isNotEmpty()}")
    // Biometric state is enabled only when a non-empty refresh token was received and stored.
    if (tokenHolder.element.isNotEmpty()) {
        AppPreferences.putString("refresh-token", tokenHolder.element)
        AppPreferences.setBiometricState(AutofillHelper.BiometricState.ENABLED)
    }
}
