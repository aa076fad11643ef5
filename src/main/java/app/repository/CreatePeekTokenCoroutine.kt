/*
 * Fetches a peek token into tokenHolder for the caller and, only when it is non-empty, saves that
 * value under both the peek-token and peek-token-widget keys.
 */
package app.repository

import app.network.ApiService2
import com.fentafen.athome.util.AppPreferences
import kotlin.jvm.internal.Ref

internal suspend fun createPeekTokenCoroutine(api: ApiService2, tokenHolder: Ref.ObjectRef<String>) {
    tokenHolder.element = api.getPeekToken()
    if (tokenHolder.element.isNotEmpty()) {
        AppPreferences.putString("peek-token", tokenHolder.element)
        AppPreferences.putString("peek-token-widget", tokenHolder.element)
    }
}
