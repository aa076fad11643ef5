/*
 * Checks the OAuth round trip from the signed-in main screen: the page's start-oauth call makes
 * MainActivity start PopUpCallActivity for a result with request code 1013, and the pop-up loads
 * the URL from the call's JSON. An end-oauth address in the pop-up's web view finishes it with
 * RESULT_OK. The test hands that result back to the main screen with receiveResult and expects its
 * web view to run the SmartImport refresh script. WebPage is reset before each test.
 */
package com.fentafen.athome

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.fentafen.AtHome.R
import com.fentafen.athome.WebPage.service
import com.fentafen.athome.WebPage.signIn
import com.fentafen.athome.WebPage.startMain
import com.fentafen.athome.WebPage.webView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [PageCookies::class])
class PopUpCallTest {

    @org.junit.Before
    fun signedOut() = WebPage.reset()

    @Test
    fun anOAuthStartOpensThePopUpCallScreenAndItsEndRunsOnTheCallersPage() {
        val main = startMain().get()
        val web = webView(main)
        signIn(web)
        val oauthUrl = "${service.url}/taxapp/SmartImport/Connect.hrbx"
        // start-oauth: followed by URL-encoded JSON whose url key names the page the pop-up should
        // load.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "start-oauth:" + URLEncoder.encode("{\"url\":\"$oauthUrl\"}", "utf-8"))

        val opened = shadowOf(main).nextStartedActivityForResult
        assertEquals(1013, opened.requestCode)
        val popUp = Robolectric.buildActivity(PopUpCallActivity::class.java, opened.intent).setup().get()
        val popUpWeb = popUp.findViewById<WebView>(R.id.popup_call_webview)
        assertEquals(oauthUrl, shadowOf(popUpWeb).lastLoadedUrl)

        // the provider's sign-in ends: the pop-up closes with the page's next step
        shadowOf(popUpWeb).webViewClient.shouldOverrideUrlLoading(popUpWeb, request("end-oauth:done"))
        assertEquals(true, popUp.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(popUp).resultCode)
        // The pop-up's own result code and Intent go back to the main screen with the request's
        // Intent.
        shadowOf(main).receiveResult(opened.intent, shadowOf(popUp).resultCode, shadowOf(popUp).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:PageActions.RefreshSmartImport();", shadowOf(web).lastLoadedUrl)
    }

    /**
     * A main-frame GET with a gesture and no headers, so the pop-up goes through the overload of
     * shouldOverrideUrlLoading that takes a request, unlike the string call made on the main web
     * view.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
