package com.fentafen.athome

import android.app.AlertDialog
import android.content.Intent
import app.network.AccountConfig
import app.repository.StateFlags
import com.fentafen.athome.WebPage.await
import com.fentafen.athome.WebPage.service
import com.fentafen.athome.WebPage.signIn
import com.fentafen.athome.WebPage.startMain
import com.fentafen.athome.WebPage.webView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [PageCookies::class])
class SignInTest {

    @org.junit.Before
    fun signedOut() = WebPage.reset()

    @Test
    fun theLoginPageLoadsAndASignInReachesTheSignedInState() {
        val web = webView(startMain().get())
        val loginUrl = await { shadowOf(web).lastLoadedUrl }
        // the tax year comes from the stand-in's mobile config
        assertTrue(loginUrl, loginUrl.startsWith("${service.url}/taxapp/login/LoginRegistration.hrbx?PS=Y&TaxYear=2023&TaxType=TFM&hrbuid="))

        val session = signIn(web)
        assertTrue(StateFlags.isSignedIn)
        assertEquals(session, AccountConfig.getSessionAuthToken())
        // the signed-in page asks for the user's data, which fills the dashboard
        val userData = await { service.callsTo(".*/UserData").lastOrNull() }
        assertTrue(userData.headers["cookie"].orEmpty().contains("TCOAUTH=$session"))
    }

    @Test
    fun aDownloadOnThePageSavesTheFileAndOpensThePdf() {
        val main = startMain().get()
        val web = webView(main)
        signIn(web)
        shadowOf(web).downloadListener.onDownloadStart("${service.url}/taxapp/documents/Form8879.pdf?Download=Yes",
            "", "attachment", "application/pdf", 0L)
        val view = await { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("content://com.fentafen.AtHome/", view.data.toString().substringBeforeLast('/') + "/")
        val saved = File(main.filesDir, view.data!!.lastPathSegment!!)
        val served = File("stubs/server/tax/data/web-doc-Form8879.pdf").readBytes()
        assertTrue(saved.readBytes().contentEquals(served))
        // the viewer reads it through the app's provider of that address
        assertTrue(main.contentResolver.openInputStream(view.data!!)!!.use { it.readBytes() }.contentEquals(served))
    }

    @Test
    fun withoutAPdfViewerTheDownloadOffersToFindOne() {
        val main = startMain().get()
        val web = webView(main)
        signIn(web)
        // no app on the device opens the PDF
        shadowOf(main.application).checkActivities(true)
        shadowOf(web).downloadListener.onDownloadStart("${service.url}/taxapp/documents/Form8879.pdf?Download=Yes",
            "", "attachment", "application/pdf", 0L)
        val dialog = await { main.supportFragmentManager.findFragmentByTag("PDFViewerNotAvailableFragment")?.view }
        assertEquals(main.getString(com.fentafen.AtHome.R.string.cant_open_without_pdf_viewer),
            dialog.findViewById<android.widget.TextView>(com.fentafen.AtHome.R.id.txtCantOpen).text.toString())
    }

    @Test
    fun aSessionOlderThanTheTimeOutSignsTheUserOut() {
        val controller = startMain()
        val web = webView(controller.get())
        signIn(web)
        // the page's last load was a script (javascript:…); the sign-out loads the login page again.
        // The app's time-out (prefAppTimeout, 1740 s) set to 1 s, and the app back in front after it.
        com.fentafen.athome.util.AppPreferences.putInt("prefAppTimeout", 1)
        Thread.sleep(1200)
        controller.pause().resume()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

        assertFalse(StateFlags.isSignedIn)
        assertNull(AccountConfig.getSessionAuthToken())
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("${service.url}/taxapp/login/LoginRegistration.hrbx"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(controller.get().getString(com.fentafen.AtHome.R.string.session_expired_text),
            shadowOf(dialog).message.toString())
    }

    @Test
    fun aLinkOnThePageOpensInTheWebViewWhileNoModalWindowIsOpen() {
        val web = webView(startMain().get())
        await { shadowOf(web).lastLoadedUrl }
        // only a modal window's links go out as pop-ups (to the browser); the others are the WebView's
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${service.url}/taxapp/Interview/Summary.hrbx"))
    }
}
