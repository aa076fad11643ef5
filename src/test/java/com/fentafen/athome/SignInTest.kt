package com.fentafen.athome

import android.app.AlertDialog
import android.content.Intent
import android.view.View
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
        val main = startMain().get()
        val web = webView(main)
        val loginUrl = await { shadowOf(web).lastLoadedUrl }
        // the tax year comes from the stand-in's mobile config
        assertTrue(loginUrl, loginUrl.startsWith("${service.url}/taxapp/login/LoginRegistration.hrbx?PS=Y&TaxYear=2023&TaxType=TFM&hrbuid="))

        val session = signIn(web)
        assertTrue(StateFlags.isSignedIn)
        assertEquals(session, AccountConfig.getSessionAuthToken())
        // the signed-in page asks for the user's data, which fills the dashboard; the loader closes when it is in
        com.fentafen.athome.await { main.mainFragment!!.progressDialog == null }
        val userData = service.callsTo(".*/UserData").last()
        assertTrue(userData.headers["cookie"].orEmpty().contains("TCOAUTH=$session"))
    }

    @Test
    fun aSignOutShowsTheLoginPageAndAnotherUsersSignInShowsTheirDashboard() {
        val main = startMain().get()
        val web = webView(main)
        signIn(web)
        WebPage.skipFaceScreen(main)
        main.accept("signout")
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { main.contentFragment == null && shadowOf(web).lastLoadedUrl.contains("LoginRegistration.hrbx") }
        assertTrue(main.mainFragment!!.isVisible)
        // the stand-in's other user
        signIn(web, "username=robin.assist&password=staple-lamp-4")
        val home = await { main.contentFragment?.view }
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        home.layout(0, 0, 1080, 4000)
        assertTrue(texts(home).toString(), texts(home).any { "Robin!" in it })
    }

    @Test
    fun aWrongPasswordShowsTheAppsMessage() {
        val web = webView(startMain().get())
        val refused = WebPage.submit(web, "username=pat.sample&password=not-it")
        // the stand-in's page goes back to the login page with the failure, which the app reads as the page starts
        shadowOf(web).webViewClient.onPageStarted(web, refused.url.toString(), null)
        ShadowLooper.idleMainLooper()
        assertEquals("The username or password is not correct.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertFalse(StateFlags.isSignedIn)
    }

    @Test
    fun aFailedMobileConfigOffersARetryThatLoadsTheLoginPage() {
        // a fresh start: no config yet, and the stand-in fails it
        com.fentafen.athome.data.TaxPrepMobileObjects.getInstance().setSettings(null)
        service.failures["/fentafen/api/v1/MobileConfig"] = 500
        val main = startMain().get()
        val dialog = await { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        assertEquals(main.getString(com.fentafen.AtHome.R.string.check_your_connection_web_view), shadowOf(dialog).message.toString())
        assertNull(shadowOf(webView(main)).lastLoadedUrl)
        service.failures.clear()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        await { shadowOf(webView(main)).lastLoadedUrl?.takeIf { "LoginRegistration.hrbx" in it } }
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
        WebPage.skipFaceScreen(controller.get())
        // the page's last load was a script (javascript:…); the sign-out loads the login page again.
        // The app's time-out (prefAppTimeout, 1740 s) set to 1 s, and the app back in front after it.
        com.fentafen.athome.util.AppPreferences.putInt("prefAppTimeout", 1)
        Thread.sleep(1200)
        controller.pause().resume()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)

        assertSignedOutAtTheLoginPage(controller.get())
    }

    @Test
    fun aSessionTheServerRefusesEndsAtTheLoginPage() {
        val controller = startMain()
        signIn(webView(controller.get()))
        WebPage.skipFaceScreen(controller.get())
        // the stand-in forgets the session: the app's session check on its return gets 401
        service.store.remove("account-session")
        controller.pause().resume()
        await { controller.get().contentFragment == null }
        assertSignedOutAtTheLoginPage(controller.get())
    }

    /** Signed out, the dashboard gone from over the login page, and the time-out's message. */
    private fun assertSignedOutAtTheLoginPage(main: MainActivity) {
        assertFalse(StateFlags.isSignedIn)
        assertNull(AccountConfig.getSessionAuthToken())
        assertNull(main.contentFragment)
        assertTrue(main.mainFragment!!.isVisible)
        assertTrue(shadowOf(webView(main)).lastLoadedUrl.startsWith("${service.url}/taxapp/login/LoginRegistration.hrbx"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(main.getString(com.fentafen.AtHome.R.string.session_expired_text), shadowOf(dialog).message.toString())
    }

    @Test
    fun aLinkOnThePageOpensInTheWebViewWhileNoModalWindowIsOpen() {
        val web = webView(startMain().get())
        await { shadowOf(web).lastLoadedUrl }
        // only a modal window's links go out as pop-ups (to the browser); the others are the WebView's
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "${service.url}/taxapp/Interview/Summary.hrbx"))
    }
}
