/*
 * Fetches the wizard ID after copying any TCOAUTH session token from the response headers into
 * AccountConfig. A present body becomes the wizard ID.
 */
package app.repository

import app.network.AccountConfig
import app.network.ApiService2

internal suspend fun getBlockCareIdCoroutine(api: ApiService2) {
    val response = api.getBlockCareId()
    // Pull out any new cookies.
    val headers = response.headers().toString()
    var location = headers.indexOf("TCOAUTH=")
    if (location != -1) {
        // 8 is the length of "TCOAUTH=", so location now points at the token's first character; a
        // token with no later ';' is skipped.
        location += 8
        val end = headers.indexOf(";", location)
        if (end != -1) {
            val authToken = headers.substring(location, end)
            AccountConfig.setSessionAuthToken(authToken)
        }
    }

    val body = response.body()
    if (body != null) {
        val wizId = body.string()
        UserDataManager.setWizardId(wizId)
    } else if (response.code() == 401 || response.code() == 403) {
        AppRepository.getSaveSubject().onNext(true)
    }
}
