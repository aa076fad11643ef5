package sa

import app.network.AccountConfig

/** The signed-in session as AppRepository holds it; clearing it drops the session token. */
class AuthSession {
    fun clearSession() {
        AccountConfig.clearSession()
    }
}
