package com.fentafen.athome

import android.webkit.CookieManager
import android.webkit.WebView
import app.network.AccountConfig
import app.network.ServerConfig
import app.repository.StateFlags
import com.fentafen.athome.util.AppPreferences
import login.BiometricLoginManager
import com.fentafen.AtHome.R
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService
import java.net.HttpURLConnection
import java.net.URL

/**
 * What the web tests share: the tax backend's stand-in (one per test class, as the app reads its URL
 * once), MainActivity started as the launcher leaves it, and the page's part of a sign-in, since
 * Robolectric's WebView loads no page: the form is posted to the stand-in, and the calls the page
 * makes go to the app's WebViewClient.
 */
object WebPage {
    val service: TaxBackendService by lazy {
        TaxBackendService().also { System.setProperty(ServerConfig.SERVER_URL_PROPERTY, it.url) }
    }

    private var started: ActivityController<MainActivity>? = null

    fun startMain(): ActivityController<MainActivity> {
        // the app has one main screen: the last test's goes, or it would still observe the app's singletons
        started?.let { runCatching { it.pause().stop().destroy() } }
        service
        FakeAndroidKeyStore.install()
        startWorkManager()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }
    }

    /** The app's singletons outlive a test: each starts signed out, with biometric sign-in never chosen, and the stand-in as its data files have it. */
    fun reset() {
        service.store.clear()
        FakeAndroidKeyStore.install()
        StateFlags.reset()
        AccountConfig.clearSession()
        AppPreferences.biometricStatus = BiometricLoginManager.BiometricState.NONE
        AppPreferences.putBoolean("isBiometricAvailable", false)
        BiometricLoginManager.retryCount = 0
        BiometricLoginManager.loginReady = false
    }

    fun webView(activity: MainActivity): WebView =
        activity.mainFragment!!.requireView().findViewById(R.id.webview)

    /** [com.fentafen.athome.await] at the page's pace: the app's own delays (its 1 s settings check) pass with the clock. */
    fun <T : Any> await(value: () -> T?): T = com.fentafen.athome.await("the page", java.time.Duration.ofMillis(50), value)

    /** The login page the app loaded, signed in as the page does it with [fields]; returns the session token. */
    fun signIn(web: WebView, fields: String = "username=pat.sample&password=correct-horse-7"): String {
        val form = submit(web, fields)
        check(form.responseCode == 200 && "MSG_LoginFailed" !in form.url.toString()) { "sign-in refused: ${form.url}" }
        val cookie = form.getHeaderField("Set-Cookie")
        val authCode = JSONObject(form.inputStream.reader().readText()).getString("authCode")
        val loginUrl = form.url.toString()
        CookieManager.getInstance().setCookie(loginUrl, cookie)
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, loginUrl, null)
        client.onPageFinished(web, loginUrl)
        client.shouldOverrideUrlLoading(web, "login-success-event-call:{\"authCode\":\"$authCode\"}")
        client.shouldOverrideUrlLoading(web, "senddeviceinfo-call:{}")
        ShadowLooper.idleMainLooper()
        return cookie.substringAfter("TCOAUTH=").substringBefore(';')
    }

    /**
     * The login form of the page the app loaded (or, after the page ran scripts, of the login page), posted with
     * [fields]; a refused one has gone back to the page.
     */
    fun submit(web: WebView, fields: String): HttpURLConnection {
        val loginUrl = await { shadowOf(web).lastLoadedUrl }.takeIf { "LoginRegistration.hrbx" in it }
            ?: "${service.url}/taxapp/login/LoginRegistration.hrbx"
        val form = URL(loginUrl).openConnection() as HttpURLConnection
        form.requestMethod = "POST"
        form.doOutput = true
        form.outputStream.use { it.write(fields.toByteArray()) }
        form.responseCode
        return form
    }

    /** The face screen that a sign-in offers, answered with Skip; returns the dashboard that then shows. */
    fun skipFaceScreen(main: MainActivity): app.home.HomePageFragment {
        val face = await { main.mainFragment!!.childFragmentManager.findFragmentByTag("BiometricPage")?.view }
        face.findViewById<android.view.View>(R.id.touch_skip).performClick()
        return await { main.contentFragment?.takeIf { it.isVisible } }
    }
}
