package com.fentafen.athome

import android.webkit.CookieManager
import android.webkit.WebView
import app.model.ConsentManager
import app.network.AccountConfig
import app.network.ServerConfig
import app.repository.AppRepository
import app.repository.StateFlags
import app.repository.UserDataManager
import com.fentafen.AtHome.R
import com.fentafen.athome.data.TaxPrepMobileObjects
import com.fentafen.athome.util.AppPreferences
import com.google.gson.JsonParser
import com.zalbetia.dxa.FakeAndroidKeyStore
import kotlinx.coroutines.runBlocking
import login.BiometricLoginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService

/** The app's calls to the tax backend, made by its own code, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    companion object {
        // one stand-in for the class: the app's clients read its address once
        val service = TaxBackendService()

        init {
            System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        }
    }

    @Before
    fun resetService() {
        service.store.clear()
        service.failures.clear()
        service.calls.clear()
    }

    private fun session() = JsonParser.parseString(service.document("account-session")).asJsonObject

    @Test
    fun signedInMainScreenGetsUserDataAndConfigAndShowsThemInTheDeviceInfo() {
        AccountConfig.setSessionAuthToken("s-web-login-1")
        val main = start(MainActivity::class.java.name, null) as MainActivity
        // the notification opt-in that opens at launch, skipped
        main.findViewById<android.view.View>(R.id.skip_notification).performClick()
        // the signed-in page sends its device-info call: the main screen loads the user's data
        val web = main.findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "senddeviceinfo-call:")
        await { UserDataManager.getFirstName() == "Dana" }
        assertEquals("5f0c3a9e-2d41-4b7a-9c1e-7a2b6d8e4f10", ConsentManager.getUserGuid())
        // the mobile configuration the main screen asked for on opening
        await { TaxPrepMobileObjects.getInstance().settings != null }
        assertEquals("2024-04-15", TaxPrepMobileObjects.getInstance().settings.extensionLastDay)

        // the drawer's device info shows the app's version and the user's id from the answer
        StateFlags.setSignedIn(true)
        StateFlags.setPromptPending(false)
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        val dialog = MenusTest.clickDrawerItem(main, "Device and app info")
        assertTrue(MenusTest.dialogText(dialog).contains("App Version: 1.0"))
        assertTrue(MenusTest.dialogText(dialog).contains("BlockCareID: 5f0c3a9e-2d41-4b7a-9c1e-7a2b6d8e4f10"))
    }

    @Test
    fun newSessionCookieSendsDeviceInfoAndGetsBlockCareId() {
        val main = start(MainActivity::class.java.name, null) as MainActivity
        val web = main.findViewById<WebView>(R.id.webview)
        val page = service.url + "/fentafen/Interview/DoubleClickHandler.hrbx"
        // the login page set its session cookie; the page then navigates
        CookieManager.getInstance().setCookie(page, "TCOAUTH=s-web-login-1")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, page)
        await { service.callsTo(".*/BlockCareId").isNotEmpty() }
        val sent = JsonParser.parseString(service.document("account-received")).asJsonObject
            .getAsJsonArray("deviceInfos").single().asJsonObject
        assertTrue(sent.get("DeviceInfo").asString.startsWith("<DEVICEINFO UDID="))
        assertEquals("TCOAUTH=s-web-login-1", service.callsTo(".*/BlockCareId").single().headers["cookie"])
    }

    @Test
    fun biometricTokensComeFromTheAuthCodeAndAreUsedOnce() {
        FakeAndroidKeyStore.install()
        AppPreferences.putString("authCode", "ac-web-login-1")
        val refresh = runBlocking { AppRepository.createRefreshToken() }
        assertEquals(refresh, AppPreferences.getString("refresh-token", ""))
        assertEquals(BiometricLoginManager.BiometricState.ENABLED, AppPreferences.biometricStatus)
        // signing in with it gives a new auth code for the login page
        assertTrue(runBlocking { AppRepository.authorizeToken() })
        assertTrue(session().getAsJsonArray("authCodes").any { it.asString == AppPreferences.getString("authCode", "") })
        // the first auth code was used: no second refresh token from it
        AppPreferences.putString("authCode", "ac-web-login-1")
        assertEquals("", runBlocking { AppRepository.createRefreshToken() })
        // an unknown refresh token is refused
        AppPreferences.putString("refresh-token", "rt-unknown")
        assertFalse(runBlocking { AppRepository.authorizeToken() })
    }

    @Test
    fun transactionTaskSuccessAndServerErrorLeadThePageToTheirScreens() {
        FakeAndroidKeyStore.install()
        AccountConfig.setSessionAuthToken("s-web-login-1")
        val pages = mutableListOf<String>()
        val subscription = AppRepository.getPageScriptSubject().subscribe { pages += it }
        runBlocking { AppRepository.sendTransactionTaskId("task-1") }
        service.failures["/fentafen/api/v1/TransactionTask"] = 500
        runBlocking { AppRepository.sendTransactionTaskId("task-2") }
        subscription.dispose()
        assertTrue(pages[0].contains("TTImportSuccess.hrbx"))
        assertTrue(pages[1].contains("TTFailureScreen.hrbx"))
        val tasks = JsonParser.parseString(service.document("account-received")).asJsonObject.getAsJsonArray("transactionTasks")
        assertEquals(listOf("task-1"), tasks.map { it.asJsonObject.get("taskId").asString })
    }
}
