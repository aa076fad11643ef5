/*
 * Drives biometric sign-in through the app's own screens under Robolectric: the quick access
 * switch, the face screen shown after a sign-in, the system biometric check and the refresh-token
 * sign-in. Each test starts with WebPage.reset() and a BiometricManager that reports it can
 * authenticate. It then opens the main screen with WebPage's helpers, feeds page events to the
 * WebView's client, and checks AppPreferences.biometricStatus, the main fragment's child fragments
 * and the scripts the app ran. ScriptsWebView records those scripts and answers field reads, so
 * passwordSignInPage must load the login page before passBiometricCheck completes the prompt.
 */
package com.fentafen.athome

import android.hardware.biometrics.BiometricManager
import android.webkit.WebView
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.ViewModelProvider
import app.biometric.BiometricFaceFragment
import app.biometric.BiometricSuccessFragment
import com.fentafen.athome.WebPage.service
import com.fentafen.athome.WebPage.signIn
import com.fentafen.athome.WebPage.startMain
import com.fentafen.athome.WebPage.webView
import app.repository.StateFlags
import com.fentafen.athome.util.AppPreferences
import login.BiometricLoginManager.BiometricState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView

/**
 * The shadows list makes every WebView the app creates a ScriptsWebView, which lets
 * Shadow.extract<ScriptsWebView>(web) return the main screen's recorder.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BiometricTest.ScriptsWebView::class, PageCookies::class])
class BiometricTest {

    /** Robolectric's WebView, keeping every script the app runs in the page, and answering a read of one of [fields]. */
    @Implements(WebView::class)
    class ScriptsWebView : ShadowWebView() {
        /**
         * Scripts are kept in call order, so tests can check both contains() and last(), the final
         * script run.
         */
        val scripts = mutableListOf<String>()
        /** The page's field values, as a page's script gives them: JSON. */
        val fields = mutableMapOf<String, String>()

        /**
         * Answers a read only when the script is exactly the single-quoted
         * getElementById(...).value form; the double-quoted fill scripts the app writes get no
         * answer here.
         */
        @Implementation
        override fun evaluateJavascript(script: String, callback: android.webkit.ValueCallback<String>?) {
            scripts += script
            // The callback gets the stored text unchanged: fields["username"] = "\"a\"" delivers
            // "\"a\"", quotes included, as a page's script returns a JSON string.
            fields.entries.firstOrNull { "document.getElementById('${it.key}').value" == script }?.let { callback?.onReceiveValue(it.value) }
            super.evaluateJavascript(script, callback)
        }
    }

    /**
     * Sets the device state before each test: setCanAuthenticate(true) makes the framework
     * BiometricManager report that a biometric check is possible.
     */
    @Before
    fun deviceWithAFingerprint() {
        WebPage.reset()
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        val shadow = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(manager)
        shadow.setCanAuthenticate(true)
    }

    @Test
    fun theQuickAccessSwitchTurnsBiometricSignInOnAndOffAndKeepsTheChoice() {
        val main = startMain().get()
        AppPreferences.putBoolean("isBiometricAvailable", true)
        // The page's quick-access command starts QuickAccessActivity; its intent is kept so the
        // screen can be built again from scratch.
        main.accept("quick-access")
        val intent = shadowOf(main).nextStartedActivity
        var screen = Robolectric.buildActivity(QuickAccessActivity::class.java, intent).setup().get()
        assertFalse(screen.binding.toggle.isChecked)

        // Each fresh build reads the switch's state back, which shows the choice is kept in
        // preferences and not only in the view. The first tap gives NOTREGISTERED, on but not yet
        // enrolled.
        screen.binding.toggle.performClick()
        assertEquals(BiometricState.NOTREGISTERED, AppPreferences.biometricStatus)
        screen = Robolectric.buildActivity(QuickAccessActivity::class.java, intent).setup().get()
        assertTrue(screen.binding.toggle.isChecked)

        AppPreferences.putString("refresh-token", "rt-kept")
        screen.binding.toggle.performClick()
        assertEquals(BiometricState.DISABLED, AppPreferences.biometricStatus)
        // The default "x" would come back for a missing key, so "" shows the refresh token was
        // overwritten with an empty string.
        assertEquals("", AppPreferences.getString("refresh-token", "x"))
        screen = Robolectric.buildActivity(QuickAccessActivity::class.java, intent).setup().get()
        assertFalse(screen.binding.toggle.isChecked)
    }

    @Test
    fun theFaceScreenOpensAfterASignInAndSkippingItIsKept() {
        val main = startMain().get()
        signIn(webView(main))
        val fragment = main.mainFragment!!
        // The face screen is a child of the main fragment, found by its tag "BiometricPage".
        val face = fragment.childFragmentManager.findFragmentByTag("BiometricPage")
        assertTrue(face is BiometricFaceFragment)

        face!!.requireView().findViewById<android.view.View>(com.fentafen.AtHome.R.id.touch_skip).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(BiometricState.SKIPPED, AppPreferences.biometricStatus)
        assertNull(fragment.childFragmentManager.findFragmentByTag("BiometricPage"))
        // the page's next sign-in event offers it no more
        shadowOf(webView(main)).webViewClient.shouldOverrideUrlLoading(webView(main), "login-success-event-call:{\"authCode\":\"ac-2\"}")
        ShadowLooper.idleMainLooper()
        assertNull(fragment.childFragmentManager.findFragmentByTag("BiometricPage"))
    }

    @Test
    fun theFaceScreenIsSeenBeforeTheDashboardOnlyOnceAfterASignOutAndTurnsQuickAccessOn() {
        val main = startMain().get()
        val web = webView(main)
        signIn(web)
        // left unanswered: a sign-out takes it away, and the next sign-in offers one
        main.accept("signout")
        (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog)
            .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // The lambda yields null while the main fragment still has child fragments, so the wait
        // lasts until the sign-out has removed the unanswered face screen.
        WebPage.await { StateFlags.isSignedOut.takeIf { main.mainFragment!!.childFragmentManager.fragments.isEmpty() } }
        signIn(web)
        val pages = main.mainFragment!!.childFragmentManager
        // single() fails on zero or two face screens: the second sign-in must offer exactly one.
        val face = pages.fragments.filterIsInstance<BiometricFaceFragment>().single()
        // the user's data is in (the loader closed), and the dashboard waits: the face screen is what the user sees
        WebPage.await { main.mainFragment!!.progressDialog == null }
        ShadowLooper.idleMainLooper()
        // A null contentFragment means the dashboard has not been added yet, so the face screen is
        // what is on show.
        assertNull(main.contentFragment)
        assertTrue(face.requireView().isShown)
        face.requireView().findViewById<android.view.View>(com.fentafen.AtHome.R.id.biometric_turn_on_btn).performClick()
        WebPage.await { pages.findFragmentByTag("BiometricSuccessPage") }
        assertEquals(BiometricState.ENABLED, AppPreferences.biometricStatus)
        // the success page closes by itself, and the dashboard follows
        WebPage.await { main.contentFragment?.takeIf { it.isVisible } }
    }

    @Test
    fun aSuccessfulCheckShowsTheSuccessScreenAndFillsTheSignIn() {
        // a saved sign-in
        AppPreferences.putString("username", "pat.sample")
        AppPreferences.putString("password", "correct-horse-7")
        val (main, web) = passwordSignInPage()

        passBiometricCheck(main, web)
        // Idling 600 ms runs the delayed steps after the check, including showing the success
        // page.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)

        assertTrue(main.mainFragment!!.childFragmentManager.findFragmentByTag("BiometricSuccessPage") is BiometricSuccessFragment)
        val scripts = (org.robolectric.shadow.api.Shadow.extract<ScriptsWebView>(web)).scripts
        assertTrue(scripts.contains("document.getElementById(\"username\").value=\"pat.sample\""))
        assertTrue(scripts.contains("document.getElementById(\"password\").value=\"correct-horse-7\""))
        // The form submit must come after both field fills.
        assertEquals("document.body.querySelector('#signup').submit();", scripts.last())
    }

    @Test
    fun aPasswordWithAQuoteAndABackslashIsKeptAsTypedAndFilledBackAsTyped() {
        val (main, web) = passwordSignInPage()
        val page = org.robolectric.shadow.api.Shadow.extract<ScriptsWebView>(web)
        // The values are given as JSON text. The password field "my\"pass\\word" decodes to
        // my"pass\word, with one quote and one backslash.
        page.fields["username"] = "\"pat.sample\""
        page.fields["password"] = "\"my\\\"pass\\\\word\""
        // the page's next call: the app reads the sign-in the user typed
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "js-call:{\"showCreateAccount\":false}")
        // The js-call event makes the app read both fields and store the decoded password.
        assertEquals("my\"pass\\word", AppPreferences.getString("password", ""))

        passBiometricCheck(main, web)
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The fill script escapes the value again, so the page gets back exactly the password that
        // was typed.
        assertTrue(page.scripts.contains("document.getElementById(\"password\").value=\"my\\\"pass\\\\word\""))
    }

    @Test
    fun aPingFlowCheckSignsInWithTheRefreshTokenWhenThePageReloads() {
        val main = startMain().get()
        val web = webView(main)
        // signIn returns the session token that the RefreshToken call below sends as its TCOAUTH
        // cookie.
        val session = signIn(web)
        // biometric sign-in turned on earlier: the stand-in keeps the refresh token the app keeps
        val call = java.net.URL("${service.url}/fentafen/api/v1/RefreshToken").openConnection() as java.net.HttpURLConnection
        call.requestMethod = "POST"
        call.setRequestProperty("Cookie", "TCOAUTH=$session")
        // The answer body is a JSON string, so asString yields the bare token.
        val refreshToken = com.google.gson.JsonParser.parseString(call.inputStream.reader().readText()).asString
        AppPreferences.putString("refresh-token", refreshToken)
        AppPreferences.biometricStatus = BiometricState.ENABLED

        passBiometricCheck(main, web)
        ShadowLooper.idleMainLooper()

        // the page reloads: the refresh token buys an auth code, which the page's sign-in submits
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        val scripts = (org.robolectric.shadow.api.Shadow.extract<ScriptsWebView>(web)).scripts
        // lastOrNull stays null until a script containing "refreshToken:" has run, and the wait
        // returns that script.
        val submit = WebPage.await { scripts.lastOrNull { "refreshToken:" in it } }
        val authorize = service.callsTo(".*/Authorize").single()
        assertEquals(refreshToken, authorize.query["token"])
        val authCode = AppPreferences.getString("authCode", "")
        // The script itself is the assertion's message, so a failure shows what was submitted.
        assertTrue(submit, submit.contains("refreshToken: '$authCode'"))
        // the page's form takes the auth code in place of the password: signed in with a new session
        StateFlags.reset()
        // StateFlags.reset() above clears the first sign-in, so this sign-in has to set isSignedIn
        // by itself.
        val quick = signIn(web, "refreshToken=$authCode")
        assertTrue(StateFlags.isSignedIn)
        assertNotEquals(session, quick)
        assertEquals(quick, app.network.AccountConfig.getSessionAuthToken())
    }

    /** Whether a tap at the screen's centre, as the window dispatches it once laid out, reaches [target]. */
    private fun tapAtCentreReaches(main: MainActivity, target: android.view.View): Boolean {
        // Idling first lets the window lay out, so the centre coordinates are not 0.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        var reached = false
        // This replaces any touch listener already on target. Returning false lets the event carry
        // on through normal dispatch.
        target.setOnTouchListener { _, _ -> reached = true; false }
        val root = main.window.decorView
        val x = root.width / 2f
        val y = root.height / 2f
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // Both events use down and event times of 0 and no meta state; either one reaching
            // target is enough.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        return reached
    }

    @Test
    fun aNewUsersFirstLaunchShowsTheGuestHomeWhoseButtonBringsTheLoginPageThenTheFaceScreenThenTheDashboard() {
        val main = startMain().get()
        main.findViewById<android.view.View>(com.fentafen.AtHome.R.id.skip_notification).performClick()
        ShadowLooper.idleMainLooper()
        // the guest home: the welcome pod's greeting and its button
        val home = WebPage.await { main.contentFragment?.takeIf { it.isVisible } }
        // The wait returns the list only once it has at least one row bound.
        val rows = WebPage.await { home.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(
            com.fentafen.AtHome.R.id.recycler_view_home_page).takeIf { it.childCount > 0 } }
        assertTrue(texts(rows).any { it.startsWith("Welcome!") })
        val start = main.getString(com.fentafen.AtHome.R.string.home_page_welcome_pod_default_cta_text)
        // the tap on its word reaches the button around it
        generateSequence(findText(rows, start)) { it.parent as? android.view.View }.first { it.hasOnClickListeners() }.performClick()
        ShadowLooper.idleMainLooper()
        // the login page comes forward and takes the taps
        val web = webView(main)
        assertTrue(home.isHidden)
        // (Robolectric's WebView measures 0x0: the tap is seen by the page's fragment, which no view over it took)
        assertTrue(tapAtCentreReaches(main, main.mainFragment!!.requireView()))
        // the first sign-in: the face screen alone, then the user's dashboard
        signIn(web)
        val face = main.mainFragment!!.childFragmentManager.fragments.filterIsInstance<BiometricFaceFragment>().single()
        WebPage.await { main.mainFragment!!.progressDialog == null }
        ShadowLooper.idleMainLooper()
        assertFalse(home.isVisible)
        assertTrue(face.requireView().isShown)
        face.requireView().findViewById<android.view.View>(com.fentafen.AtHome.R.id.touch_skip).performClick()
        // Identity, not equality: the dashboard is the same fragment that was hidden, shown again
        // rather than rebuilt.
        assertTrue(WebPage.await { main.contentFragment?.takeIf { it.isVisible } } === home)
        WebPage.await { texts(rows).firstOrNull { "Dana" in it } }
    }

    /** The password sign-in (not the Ping flow) with biometric sign-in on: the main screen once its login page has loaded. */
    private fun passwordSignInPage(): Pair<MainActivity, WebView> {
        // The regex allows any whitespace after the colon, so "IsPingEnabled":"true" and
        // "IsPingEnabled": "true" both become "false".
        service.store["account-config"] = java.io.File("stubs/server/tax/data/account-config.json").readText()
            .replace(Regex("\"IsPingEnabled\":\\s*\"true\""), "\"IsPingEnabled\": \"false\"")
        AppPreferences.biometricStatus = BiometricState.ENABLED
        // Counting the calls first makes the wait below need a MobileConfig call made by this main
        // screen.
        val configs = service.callsTo(".*/MobileConfig").size
        val main = startMain().get()
        val web = webView(main)
        WebPage.await { service.callsTo(".*/MobileConfig").size.takeIf { it > configs } }
        val loginUrl = WebPage.await { shadowOf(web).lastLoadedUrl?.takeIf { "LoginRegistration" in it } }
        // lp=si must be the URL's last parameter or be followed by another one.
        assertTrue(loginUrl.endsWith("&lp=si") || "&lp=si&" in loginUrl)
        // Robolectric's WebView loads no pages, so the client's start and finish callbacks are
        // called by hand.
        shadowOf(web).webViewClient.onPageStarted(web, loginUrl, null)
        shadowOf(web).webViewClient.onPageFinished(web, loginUrl)
        return main to web
    }

    /** The page's quick sign-in button, and the system's biometric check succeeding. */
    private fun passBiometricCheck(main: MainActivity, web: WebView) {
        val bridge = shadowOf(web).getJavascriptInterface("Android")
        // Calls the page's JavaScript bridge method by reflection, as the page's quick sign-in
        // button would.
        bridge.javaClass.getMethod("isBiometricInitiated", String::class.java).apply { isAccessible = true }.invoke(bridge, "true")
        ShadowLooper.idleMainLooper()
        // The activity's ViewModelProvider returns the same androidx.biometric view model that the
        // prompt holds; its callback is read through a non-public getter.
        val model = ViewModelProvider(main).get(Class.forName("androidx.biometric.BiometricViewModel") as Class<androidx.lifecycle.ViewModel>)
        val callback = model.javaClass.getDeclaredMethod("getClientCallback").apply { isAccessible = true }
            .invoke(model) as BiometricPrompt.AuthenticationCallback
        // first() takes whichever constructor is listed first; the call works only while that
        // constructor takes a crypto object and a result type.
        callback.onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult::class.java.declaredConstructors.first()
            .apply { isAccessible = true }.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC) as BiometricPrompt.AuthenticationResult)
    }
}
