package com.fentafen.athome.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.model.EFileStatus2
import app.model.FedInterviewProgress
import app.repository.UserDataManager
import com.fentafen.AtHome.R
import com.fentafen.athome.Keys
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.api.model.response.news.NewsItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import java.net.URI
import java.net.URLDecoder
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl

/**
 * The app's configuration and small helpers: screen class and layout sizing, network state,
 * request headers, push topics, formatting and a few user-state questions.
 */
object AppConfig {
    /** Java callers reach this object as `AppConfig.instance`. */
    @JvmField
    val instance: AppConfig = this

    /** Session length after the app was left, in milliseconds (15 minutes). */
    private const val SESSION_TIMEOUT_MS = 15 * 60 * 1000L

    /** Share of the width the content takes on tablets, by orientation. */
    private const val TABLET_WIDTH_LANDSCAPE = 0.7f
    private const val TABLET_WIDTH_PORTRAIT = 0.9f

    private var pingEnabled = false
    private var networkAlertShown = false
    private var promptShown = false

    enum class FontFamily(val fontRes: Int) {
        ROBOTO_MEDIUM(R.font.roboto_medium),
        ROBOTO_BLACK(R.font.roboto_bold),
        NOTO_SANS_BOLD(R.font.roboto_bold)
    }

    enum class AuthMode { BUTTON_TAXES, BIOMETRIC, PASSWORD }

    private val context: Context
        get() = MobileApplication.getAppContext()

    // ---- screen and layout ----

    /** Tablets are devices whose smallest width is at least 600dp. */
    fun isTablet(): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    fun isTabletLayout(): Boolean = isTablet()

    fun isLandscape(orientation: Int): Boolean = orientation == Configuration.ORIENTATION_LANDSCAPE

    fun shouldAdjustForOrientation(): Boolean = isTablet()

    /**
     * On tablets the content is narrowed to a share of the screen width that depends on the
     * orientation; on phones it keeps the full width.
     */
    fun adjustLayoutParams(params: ConstraintLayout.LayoutParams, orientation: Int): ConstraintLayout.LayoutParams {
        if (isTablet()) {
            params.matchConstraintPercentWidth =
                if (isLandscape(orientation)) TABLET_WIDTH_LANDSCAPE else TABLET_WIDTH_PORTRAIT
        } else {
            params.matchConstraintPercentWidth = 1.0f
        }
        return params
    }

    fun applyDefaultLayout(params: ConstraintLayout.LayoutParams, orientation: Int): ConstraintLayout.LayoutParams =
        adjustLayoutParams(params, orientation)

    /** The cart uses the full width in every orientation. */
    fun applyCartLayout(params: ConstraintLayout.LayoutParams, orientation: Int): ConstraintLayout.LayoutParams {
        params.matchConstraintPercentWidth = 1.0f
        return params
    }

    /** The assistant panel is narrowed like the content, in both orientations to the landscape share. */
    fun applyGenAiLayout(params: ConstraintLayout.LayoutParams, orientation: Int): ConstraintLayout.LayoutParams {
        if (isTablet()) params.matchConstraintPercentWidth = TABLET_WIDTH_LANDSCAPE
        return params
    }

    fun dpToPx(dp: Int): Int = dpToPx(dp.toDouble())

    fun dpToPx(dp: Double): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun dp(value: Int): Int = dpToPx(value)

    /** Screens that leave room for the status bar on tablets. */
    fun isTopMarginRequired(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    fun configureWindow(activity: Activity) {
        if (!isTablet()) {
            activity.requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun announce(view: View, text: CharSequence?) {
        if (text != null) view.announceForAccessibility(text)
    }

    fun getTypeface(family: FontFamily): Typeface? =
        try {
            ResourcesCompat.getFont(context, family.fontRes)
        } catch (e: Exception) {
            null
        }

    fun hideKeyboard(context: Context, view: View?) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    // ---- app state ----

    fun getCurrentActivity(): AppCompatActivity? = MobileApplication.getCurrentActivity() as? AppCompatActivity

    /** The activity in front, or the application when no activity is alive. */
    fun getCurrentContext(): Context? = MobileApplication.getCurrentActivity() ?: MobileApplication.getInstance()

    /** Time since the app was left, against the session timeout. */
    fun isSessionExpired(now: Long, stoppedAt: Long): Boolean =
        stoppedAt > 0 && now - stoppedAt > SESSION_TIMEOUT_MS

    /** Forgets the session token and the per-session prompts. */
    fun resetSession() {
        app.network.AccountConfig.clearSession()
        promptShown = false
        networkAlertShown = false
    }

    /**
     * This process's name: HrbWebView takes it as the WebView data directory's suffix in any
     * process but the main one, whose name is the package name.
     */
    fun getProcessSuffix(context: Context): String {
        val name = if (Build.VERSION.SDK_INT >= 28) android.app.Application.getProcessName() else context.packageName
        return name ?: context.packageName
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean =
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    fun setPingEnabled(enabled: Boolean) {
        pingEnabled = enabled
    }

    // ---- network ----

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        if (Build.VERSION.SDK_INT >= 23) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkConnected(context: Context): Boolean = isNetworkAvailable(context)

    fun isOnline(context: Context): Boolean = isNetworkAvailable(context)

    /** The no-network alert is shown once until [showNetworkAlert] clears it. */
    fun shouldShowNetworkAlert(context: Context): Boolean = !networkAlertShown

    fun showNetworkAlert(shown: Boolean) {
        networkAlertShown = shown
    }

    fun getUserAgent(): String =
        try {
            WebSettings.getDefaultUserAgent(context) + " TaxPrepAndroid/" + MobileApplication.getVersionName()
        } catch (e: Exception) {
            "TaxPrepAndroid/" + MobileApplication.getVersionName()
        }

    /** Request time in UTC, as the TimeStamp header carries it. */
    fun getTimeStamp(): String {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date())
    }

    /**
     * The request path signed with the app's secret (HMAC-SHA256, Base64). Without the native key
     * library the secret is not available and the header is empty.
     */
    fun getAuthorizationHeader(url: HttpUrl): String =
        try {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(Keys.secretKEY(MobileApplication.isProdBuild()).toByteArray(), "HmacSHA256"))
            Base64.encodeToString(mac.doFinal(url.encodedPath.toByteArray()), Base64.NO_WRAP)
        } catch (e: Throwable) {
            ""
        }

    fun getUserId(): String = AppPreferences.getString("UserGUID", "")

    fun getLocation(): String = Locale.getDefault().country

    // ---- push topics and analytics ----

    fun getFirebaseAnalytics(): FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun subscribeToTopic(topic: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
    }

    fun unsubscribeFromTopic(topic: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
    }

    // ---- text and collections ----

    fun isEmpty(value: String?): Boolean = value == null || value.trim().isEmpty()

    fun isNullOrEmpty(value: String?): Boolean = isEmpty(value)

    /**
     * "1234.5" → "$1,234.50"; with [absolute] a leading minus sign is dropped. Text that is not a
     * number is returned unchanged.
     */
    @JvmOverloads
    fun formatAmount(amount: String?, absolute: Boolean = false): String {
        if (amount == null) return ""
        val number = amount.replace(",", "").replace("$", "").trim().toDoubleOrNull() ?: return amount
        val value = if (absolute) Math.abs(number) else number
        val format = NumberFormat.getCurrencyInstance(Locale.US)
        if (value == Math.floor(value)) format.maximumFractionDigits = 0
        return format.format(value)
    }

    fun toStringMap(map: Map<*, *>): Map<String, String> {
        val result = HashMap<String, String>()
        for ((k, v) in map) {
            if (k != null) result[k.toString()] = v?.toString() ?: ""
        }
        return result
    }

    fun <T> asList(list: Collection<T>): List<T> = ArrayList(list)

    /** Newest first, by the date text (ISO dates sort as text). */
    fun sortNews(list: List<NewsItem>): List<NewsItem> = list.sortedByDescending { it.date }

    /** Query parameters with lower-case names; values are URL-decoded. */
    fun parseQueryParams(url: String?): Map<String, String> {
        val result = HashMap<String, String>()
        if (url == null) return result
        val query = url.substringAfter('?', "").substringBefore('#')
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            result[name.lowercase(Locale.US)] = try { URLDecoder.decode(value, "UTF-8") } catch (e: Exception) { value }
        }
        return result
    }

    fun getQueryValue(name: String, params: Map<*, *>): String = params[name]?.toString() ?: ""

    fun extractHost(url: String): String =
        try {
            URI(url).host ?: ""
        } catch (e: Exception) {
            ""
        }

    fun getGoUberHost(url: String): String = extractHost(url)

    /** Links that leave the app's own domains. */
    fun isExternalLink(url: String?): Boolean {
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) return false
        val host = extractHost(url)
        return host.isNotEmpty() && host != "taxapp.example" && !host.endsWith(".taxapp.example")
    }

    /** Pages that are never tracked as app screens (static documents). */
    fun isExcludedUrl(url: String?): Boolean =
        url != null && (url.endsWith(".pdf") || url.contains("/legal/") || url.contains("terms"))

    /** Replaces the {FirstName} placeholder with the signed-in user's first name. */
    fun replaceFirstName(message: String?): String =
        (message ?: "").replace("{FirstName}", AppPreferences.getString("FirstName", ""))

    /**
     * Shows [text] with each http(s) link in it made clickable; a tap hands the link to [onClick].
     */
    fun setLinkedText(textView: TextView, text: String, onClick: (String) -> Unit) {
        val spannable = SpannableString(text)
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            val link = matcher.group()
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(link)
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    // ---- user and feature state (stored by the user-data and config calls) ----

    val isLoggedInUser: Boolean
        get() = AppPreferences.getString("UserGUID", "").isNotEmpty()

    val isPreviewMode: Boolean
        get() = AppPreferences.getBoolean("prefPreviewMode", false)

    fun isAolUser(): Boolean = AppPreferences.getString("ProductCode", "").equals("AOL", ignoreCase = true)

    fun isTprUser(): Boolean = AppPreferences.getString("TprEnabled", "").equals("true", ignoreCase = true)

    fun isTprEnabled(): Boolean = isTprUser()

    /** The page's last tax type (stored by its tax-type call) is the DOV product. */
    fun isDovFlowEnabled(): Boolean = AppPreferences.getString("taxType", "") == "DOV"

    fun isTaxProInfoEnabled(): Boolean = AppPreferences.getBoolean("isTaxProInfoEnabled", false)

    fun isMobileLogoutRequired(): Boolean = AppPreferences.getBoolean("isMobileLogoutRequired", false)

    fun isGenAiReloadEnabled(): Boolean = AppPreferences.getBoolean("isGenAiReloadEnabled", false)

    /** The notification opt-in is shown until a choice on it is kept (IntermediateFragment's skippedNotificationScreen). */
    fun shouldShowIntermediateScreen(): Boolean =
        !context.getSharedPreferences("skippedNotificationScreen", Context.MODE_PRIVATE).getBoolean("is_skipped", false)

    /** Returns with a status: the federal one (the user data's FedEfileStatus) and the stored states'; -1 when none has one. */
    fun getStatusCount(): Int {
        val states = AppPreferences.eFileStatus?.stateStatuses?.size ?: 0
        val federal = UserDataManager.parseEFileStatus(AppPreferences.getString("FedEfileStatus", ""))
        return countStatuses(federal, states)
    }

    /** The federal return unless it has no status, plus [states]; -1 when that makes none. */
    fun countStatuses(federal: EFileStatus2, states: Int): Int {
        val count = (if (federal == EFileStatus2.NO_STATUS) 0 else 1) + states
        return if (count == 0) -1 else count
    }

    /** The user data's FedInterviewProgress is completed. */
    fun isReady(): Boolean =
        UserDataManager.parseFedInterviewProgress(AppPreferences.getString("FedInterviewProgress", "")) == FedInterviewProgress.COMPLETED

    // ---- biometric prompt ----

    private fun biometricManager() = BiometricManager.from(context)

    /** The sign-in runs the Ping flow (the mobile config's IsPingEnabled): a biometric check signs in with the refresh token, not the saved password. */
    fun isBiometricDevice(): Boolean = pingEnabled

    fun isBiometricSupported(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS

    fun isTouchId(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)

    fun isFingerprintAuth(): Boolean = isTouchId()

    fun isFaceIdOnly(): Boolean =
        Build.VERSION.SDK_INT >= 29 && !isTouchId() && context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)

    /** The quick sign-in button's check (BUTTON_TAXES) needs a biometric the device can check now. */
    fun getAuthMode(): AuthMode =
        if (biometricManager().canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) AuthMode.BUTTON_TAXES else AuthMode.PASSWORD

    /** The notification opt-in was left in its PI flow within the last day (IntermediateFragment's skippedTimeFromSummary). */
    fun isSnoozed(context: Context): Boolean = System.currentTimeMillis() -
        context.getSharedPreferences("skippedNotificationScreen", Context.MODE_PRIVATE).getLong("skippedTimeFromSummary", 0L) < 24 * 60 * 60 * 1000L

    fun canShowPrompt(context: Context): Boolean = !promptShown

    fun setPromptShown(shown: Boolean) {
        promptShown = shown
    }
}
