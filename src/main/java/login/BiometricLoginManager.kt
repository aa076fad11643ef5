/*
 * Keeps the web login page and the device's biometric sign-in in step by reading and writing the
 * page's form fields through WebView JavaScript and storing the results in AppPreferences. Login
 * URLs the page loads are passed to handleRememberUrl and handleBiometricUrl, which turn query
 * markers into stored flags. Field values captured by the read methods are held in savedUsername
 * and savedPassword until a biometric URL persists them. fillSavedCredentials sends stored values
 * back into the form and submits it. checkBiometricAvailability must run first, because the other
 * methods read the stored "isBiometricAvailable" flag it writes.
 */
package login

import app.analytics.AnalyticsTracker
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import androidx.biometric.BiometricManager
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.LaunchDarklyManager
import org.json.JSONObject
import org.json.JSONTokener

object BiometricLoginManager {
    /** Java callers reach this object as `BiometricLoginManager.instance`. */
    @JvmField
    val instance: BiometricLoginManager = this


    /**
     * In-memory copy written alongside AppPreferences.biometricStatus by handleBiometricUrl;
     * buildLoginScript and canRegisterBiometric read the stored value, not this field.
     */
    var biometricState = BiometricState.NONE
    val deviceModel: String = Build.MODEL
    
    var autoLogin = false
    var retryCount = 0
    var loginReady = false
    
    var rememberFlag = false
    var signupFlag = false

    /** Set when a biometric sign-in has started and the page reload should finish it. */
    var biometricLoginPending = false

    /**
     * Mirrors the "rememberMachine" preference whenever handleRememberUrl sees a machine marker.
     */
    private var rememberMachine = false
    /**
     * Null until a read callback finds a value; a later capture replaces an earlier one.
     */
    private var savedUsername: String? = null
    private var savedPassword: String? = null
    /**
     * Set and cleared within a single handleBiometricUrl call when the enable marker appears.
     */
    private var pendingFill = false

    /**
     * Only BIOMETRIC_SUCCESS stores true; each listed error code stores false, and any other
     * result leaves the stored flag unchanged.
     */
    fun checkBiometricAvailability() {
        val biometricManager = BiometricManager.from(MobileApplication.getAppContext())
        // 255 = BIOMETRIC_WEAK authenticators
        when (biometricManager.canAuthenticate(255)) {
            BiometricManager.BIOMETRIC_SUCCESS -> AppPreferences.putBoolean("isBiometricAvailable", true)
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> AppPreferences.putBoolean("isBiometricAvailable", false)
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> AppPreferences.putBoolean("isBiometricAvailable", false)
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> AppPreferences.putBoolean("isBiometricAvailable", false)
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> AppPreferences.putBoolean("isBiometricAvailable", false)
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> AppPreferences.putBoolean("isBiometricAvailable", false)
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> AppPreferences.putBoolean("isBiometricAvailable", false)
        }
    }

    /**
     * Depends on the flag stored by checkBiometricAvailability; the page script runs only when
     * that flag is true.
     */
    fun showFingerprintIfAvailable(view: WebView) {
        if (AppPreferences.getBoolean("isBiometricAvailable", false)) {
            val js = "showFingerPrintLogin()"
            view.evaluateJavascript(js) { value -> 
                AnalyticsHelper.log("showFingerPrintLogin", value!!) 
            }
        }
    }

    /**
     * The evaluateJavascript calls are queued in order: hidden loginmode fields, then username,
     * password and the remember box. Submission is posted 500 ms later on the main looper, so it
     * follows those writes. fillRememberMe reads the preference before it is set to true below, so
     * the form gets the earlier value.
     */
    fun fillSavedCredentials(mWebview: WebView) {
        val username = AppPreferences.getString("username", "")
        val password = AppPreferences.getString("password", "")
        injectLoginMode(mWebview)
        fillUsername(username, mWebview)
        fillPassword(password, mWebview)
        fillRememberMe(mWebview)
        AppPreferences.putBoolean("rememberMe", true)
        // Submit the form after a short delay
        Handler(Looper.getMainLooper()).postDelayed({ submitSignupForm(mWebview) }, 500L)
    }

    /**
     * Each marker is checked on its own, so one URL can change several flags. If both the ON and
     * OFF markers for the same flag appear, the OFF check runs last and wins. Reaching the
     * account-creation page also turns rememberMe on.
     */
    fun handleRememberUrl(url: String) {
        if (url.contains("action=REMEMBERMEON")) {
            AnalyticsHelper.log("rememberme", "action=REMEMBERMEON")
            AppPreferences.putBoolean("rememberMe", true)
        }

        if (url.contains("action=REMEMBERMEOFF")) {
            AnalyticsHelper.log("rememberme", "action=REMEMBERMEOFF")
            AppPreferences.putBoolean("rememberMe", false)
        }

        if (url.contains("action=REMEMBERMACHINEON")) {
            rememberMachine = true
            AppPreferences.putBoolean("rememberMachine", true)
        }

        if (url.contains("action=REMEMBERMACHINEOFF")) {
            rememberMachine = false
            AppPreferences.putBoolean("rememberMachine", false)
        }

        if (url.contains("DCreateUser.html") || url.contains("_eventId=create")) {
            AnalyticsHelper.log("rememberme", "DCreate _eventId")
            AppPreferences.putBoolean("rememberMe", true)
        }
    }

    /**
     * On the enable marker, the state is persisted and pendingFill triggers the block at the end,
     * which stores the captured username and password in the same call. The password-update
     * markers store only the captured password.
     */
    fun handleBiometricUrl(url: String) {
        if (url.contains("enableTouchId=true")) {
            AnalyticsTracker.trackEvent(
                "mobilenative.biometriclogin",
                "enabled"
            )
            biometricState = BiometricState.ENABLED
            AppPreferences.biometricStatus = biometricState
            pendingFill = true
        }

        if (url.contains("skipTouchId=true")) {
            AnalyticsTracker.trackEvent(
                "mobilenative.biometriclogin",
                "skipped"
            )
            biometricState = BiometricState.SKIPPED
            AppPreferences.biometricStatus = biometricState
        }

        if (url.contains("param=IRSPassUpdated")) {
            AppPreferences.putString("password", savedPassword)
        }

        if (url.contains("param=IRSPassUpdateSuccess")) {
            AppPreferences.putString("password", savedPassword)
        }

        if (pendingFill) {
            AppPreferences.putString("username", savedUsername)
            AppPreferences.putString("password", savedPassword)
            pendingFill = false
        }
    }

    /**
     * ENABLED, SKIPPED and DISABLED all block a new registration, and the isBiometricLoginEnabled
     * check must also return true.
     */
    fun canRegisterBiometric(): Boolean {
        val state = AppPreferences.biometricStatus
        return (state == BiometricState.NONE || state == BiometricState.NOTREGISTERED) &&
                LaunchDarklyManager.isBiometricLoginEnabled()
    }

    /**
     * Both username lookups run because the page may use either element id. Each callback that
     * finds a value overwrites savedUsername.
     */
    fun autofill(mWebview: WebView) {
        readUsername(mWebview)
        readUserName(mWebview)
        readPassword(mWebview)
    }

    /**
     * The callback gets a JSON literal. For a field holding abc it gets "\"abc\"", which
     * JSONTokener unwraps to abc. A missing element yields "null", which is skipped.
     */
    fun readPassword(mWebview: WebView) {
        mWebview.evaluateJavascript("document.getElementById('password').value") { value ->
            if ("null" != value && "" != value) {
                savedPassword = JSONTokener(value).nextValue().toString()
                AppPreferences.putString("password", savedPassword)
            }
        }
    }

    /**
     * Only results starting with true or false change the preference; anything else, such as
     * "null" for a missing checkbox, leaves it as it was.
     */
    fun readRememberMe(mWebview: WebView) {
        mWebview.evaluateJavascript("document.getElementsByName(\"saveUsername\")[0].checked;") { value ->
            if (value.lowercase().startsWith("true")) {
                AnalyticsHelper.log("rememberme", "window.mobileclient.setrememberme true")
                AppPreferences.putBoolean("rememberMe", true)
            } else if (value.lowercase().startsWith("false")) {
                AnalyticsHelper.log("rememberme", "window.mobileclient.setrememberme false")
                AppPreferences.putBoolean("rememberMe", false)
            }
        }
    }

    fun readUserName(mWebview: WebView) {
        mWebview.evaluateJavascript("document.getElementById('userName').value") { value ->
            if ("null" != value && "" != value) {
                savedUsername = JSONTokener(value).nextValue().toString()
                AppPreferences.putString("username", savedUsername)
            }
        }
    }

    fun readUsername(mWebview: WebView) {
        mWebview.evaluateJavascript("document.getElementById('username').value") { value ->
            if ("null" != value && "" != value) {
                savedUsername = JSONTokener(value).nextValue().toString()
                AppPreferences.putString("username", savedUsername)
            }
        }
    }

    /**
     * Builds a script that fills every input with id loginmode with five pipe-separated parts:
     * availability, a flag, state, device model and touchid. With ENABLED, availability true and
     * model "Pixel 7 ", the value is true|true|ENABLED|Pixel 7|touchid. NONE and NOTREGISTERED
     * fall to the else branch, which writes availability as YES or NO and the state as
     * NOTREGISTERED. The loop counts down from the match count to zero.
     */
    fun buildLoginScript(): String {
        val biometricAvailable = AppPreferences.getBoolean("isBiometricAvailable", false)
        val savedState = AppPreferences.biometricStatus
        var script: String
        when (savedState) {
            BiometricState.ENABLED -> {
                script = "var inputFields= document.querySelectorAll(\"input[id='loginmode']\"); for (var i = inputFields.length >>> 0; i--;) { inputFields[i].value='$biometricAvailable"
                script += "|true"
                script += "|ENABLED"
                script += "|" + deviceModel.trim { it <= ' ' } + "|touchid';}"
            }
            BiometricState.SKIPPED -> {
                script = "var inputFields= document.querySelectorAll(\"input[id='loginmode']\"); for (var i = inputFields.length >>> 0; i--;) { inputFields[i].value='$biometricAvailable"
                script += "|true"
                script += "|SKIPPED"
                script += "|" + deviceModel.trim { it <= ' ' } + "|touchid';}"
            }
            BiometricState.DISABLED -> {
                script = "var inputFields= document.querySelectorAll(\"input[id='loginmode']\"); for (var i = inputFields.length >>> 0; i--;) { inputFields[i].value='$biometricAvailable"
                script += "|true"
                script += "|DISABLED"
                script += "|" + deviceModel.trim { it <= ' ' } + "|touchid';}"
            }
            else -> {
                val availStr = if (biometricAvailable) "YES" else "NO"
                script = "var inputFields= document.querySelectorAll(\"input[id='loginmode']\"); for (var i = inputFields.length >>> 0; i--;) { inputFields[i].value='$availStr"
                script += "|YES"
                script += "|NOTREGISTERED"
                script += "|" + deviceModel.trim { it <= ' ' } + "|touchid';}"
            }
        }
        AnalyticsHelper.log("LOADHIDDENFIELDS", script)
        return script
    }
    
    /**
     * Writes "true" or "false" into the element's value rather than its checked property.
     */
    private fun fillRememberMe(webView: WebView) {
        val rememberMe = AppPreferences.getBoolean("rememberMe", false)
        val js = "document.getElementsByName('saveUsername')[0].value = \"$rememberMe\";"
        webView.evaluateJavascript(js) { value -> }
    }

    private fun fillUsername(username: String, webView: WebView) {
        // JSONObject.quote wraps the text in double quotes and escapes it, so the result is a
        // string literal in the script.
        val js = "document.getElementById(\"username\").value=" + JSONObject.quote(username)
        webView.evaluateJavascript(js) { value -> }
    }

    private fun fillPassword(password: String, webView: WebView) {
        val js = "document.getElementById(\"password\").value=" + JSONObject.quote(password)
        webView.evaluateJavascript(js) { value -> }
    }

    private fun injectLoginMode(mWebview: WebView) {
        val script = buildLoginScript()
        mWebview.evaluateJavascript(script) { value -> }
    }

    private fun submitSignupForm(mWebview: WebView) {
        // Submits the element with id signup.
        val js = "document.body.querySelector('#signup').submit();"
        mWebview.evaluateJavascript(js) { value -> }
    }

    /**
     * NONE and NOTREGISTERED are treated the same: both allow registration and both are sent to
     * the page as NOTREGISTERED.
     */
    enum class BiometricState {
        ENABLED,
        SKIPPED,
        DISABLED,
        NOTREGISTERED,
        NONE
    }
}
