package app.repository

import androidx.core.app.NotificationManagerCompat
import app.model.ConsentManager
import com.fentafen.athome.MobileApplication

/**
 * Which flow the dashboard and repositories follow, read from the sign-in state and the user data.
 */
object FeatureFlags {
    /** Whether the user may still be offered "create account" (from the page's showCreateAccount). */
    private var createAccount = true

    /**
     * The open-tax build, where ConsentManager's values stand in for AppConfig's and the interview
     * menu's sections are shown greyed, without their handlers. This build is not it.
     */
    fun isEnabled(): Boolean = false

    /** Signed in, whether or not a credential prompt is still pending. */
    fun isLoggedIn(): Boolean = StateFlags.isSignedIn

    /** The user works in the online product. */
    val isOnlineEnabled: Boolean
        get() = ConsentManager.isOnlineMode

    /** Signed in with no credential prompt pending. */
    val isSignedInFlow: Boolean
        get() = StateFlags.isSignedInWithoutPrompt

    /** The user lets the app post notifications. */
    val isPushEnabled: Boolean
        get() = NotificationManagerCompat.from(MobileApplication.getAppContext()).areNotificationsEnabled()

    val isCreateAccountEnabled: Boolean
        get() = createAccount

    fun setCreateAccountFlag(enabled: Boolean) {
        createAccount = enabled
    }
}
