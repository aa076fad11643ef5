package com.fentafen.athome

import android.appwidget.AppWidgetManager
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.AccountConfig
import app.network.ServerConfig
import app.repository.EFileStatusRepository
import app.repository.StateFlags
import app.repository.UserDataManager
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.EfileQuickLookLandingFragment
import com.fentafen.athome.util.AppPreferences
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService

/** E-file status: the status screen and the three refund widgets, fed by the tax backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class EFileStatusTest {
    companion object {
        private val service = TaxBackendService()

        @BeforeClass @JvmStatic
        fun pointAppAtStandIn() {
            System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Quick Look is on: the service knows the peek token the app keeps (as the screen's toggle leaves it). */
    private fun quickLookOn() {
        FakeAndroidKeyStore.install()
        service.store["account-session"] = """{"sessions":[],"peekTokens":["pk-test"]}"""
        AppPreferences.putString("peek-token", "pk-test")
        AppPreferences.putString("peek-token-widget", "pk-test")
        AppPreferences.setEFileStatusCheck(true)
        online(app)
        startWorkManager()
    }

    @Test
    fun statusScreenShowsFederalStateAndExtensionStatus() {
        quickLookOn()
        // the launcher shortcut's way in: the trampoline, the main screen, then the status screen
        val activity = start(AppShortcutMangerActivity::class.java.name, "efile_quick_look=1")
        assertEquals(SingleWindowActivity::class.java, activity.javaClass)
        val list = await { activity.findViewById<ViewGroup>(R.id.container).find<RecyclerView>()?.takeIf { it.childCount == 2 } }
        val texts = texts(list)
        assertTrue(texts.toString(), texts.containsAll(listOf("Federal refund", "Accepted", "$1,250", "CA taxes due", "E-file transmitted", "$420")))
        // each row's icon, looked up by the state's abbreviation (us, ca)
        assertTrue((0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.imgFederalOrState).drawable != null })
        assertTrue(service.callsTo("/fentafen/api/v1/EfileStatuses/pk-test").isNotEmpty())
        assertTrue(UserDataManager.isExtensionFiled())
    }

    @Test
    fun widgetsShowTheStatusAfterTheWorkerAndOpenTheApp() {
        quickLookOn()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // placing each widget runs its provider's onUpdate, which schedules the UpdateWorker
        val small = manager.createWidget(EFileStatusAppWidget::class.java, R.layout.stack_widget_layout)
        val medium = manager.createWidget(EFileStatusAppWidgetMedium::class.java, R.layout.stack_widget_layout_medium)
        val large = manager.createWidget(EFileStatusAppWidgetLarge::class.java, R.layout.e_file_status_app_widget_large)

        val largeView = await { manager.getViewFor(large).takeIf { texts(it).contains("E-file transmitted") } }
        assertTrue(texts(largeView).containsAll(listOf("Federal refund", "Accepted", "CA taxes due", "E-file transmitted")))
        for (id in listOf(small, medium)) {
            // two returns: the small and medium widgets stack one card per return (the views are built again on
            // this thread: the worker's thread has no looper for the stack's adapter)
            manager.reconstructWidgetViewAsIfPhoneWasRotated(id)
            val stack = manager.getViewFor(id).findViewById<AdapterView<*>>(R.id.stack_view)
            val cards = (0 until stack.adapter.count).flatMap { texts(stack.adapter.getView(it, null, stack)) }
            assertEquals(listOf("Federal refund", "$1,250", "Accepted", "CA taxes due", "$420", "E-file transmitted"), cards)
        }

        largeView.findViewById<View>(R.id.click_container).performClick()
        ShadowLooper.idleMainLooper()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreenActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun signedOutWithQuickLookOffTheScreenOffersTheSignInWhoseButtonOpensIt() {
        FakeAndroidKeyStore.install()
        startWorkManager()
        AppPreferences.putString("peek-token", "")
        StateFlags.reset()
        val activity = Robolectric.buildActivity(SingleWindowActivity::class.java).setup().get()
        val landing = activity.supportFragmentManager.findFragmentById(R.id.container) as EfileQuickLookLandingFragment
        assertEquals(app.getString(R.string.sign_in_app_shortcut), landing.binding.primaryButton.text.toString())
        landing.binding.primaryButton.performClick()
        val signIn = shadowOf(activity).nextStartedActivity
        assertEquals(AppShortcutMangerActivity::class.java.name, signIn.component!!.className)
        assertTrue(signIn.getBooleanExtra("signin", false))
    }

    @Test
    fun quickLookToggleGetsAPeekTokenThatReadsTheStatusAndDropsItWhenOff() {
        FakeAndroidKeyStore.install()
        service.store["account-session"] = """{"sessions":["s-ql"],"peekTokens":[]}"""
        AccountConfig.setSessionAuthToken("s-ql")
        AppPreferences.putString("peek-token", "")  // Quick Look off (the app's preferences outlive a test)
        StateFlags.setSignedIn(true)
        StateFlags.setPromptPending(false)
        online(app)
        startWorkManager()
        // the landing screen's own (session) status fetch is not this test's subject: it fails here
        service.failures["/fentafen/api/v1/EfileStatuses"] = 503
        // made again (a change of language, say): the framework restores the landing screen
        val activity = Robolectric.buildActivity(SingleWindowActivity::class.java).setup().recreate().get()
        // signed in with Quick Look off: the landing screen offers to turn it on, which opens the toggle's screen
        val landing = activity.supportFragmentManager.findFragmentById(R.id.container) as EfileQuickLookLandingFragment
        assertTrue(landing.binding.secondaryButton.isEnabled)
        landing.binding.secondaryButton.performClick()
        val toggle = await { activity.findViewById<ViewGroup>(R.id.container).find<SwitchCompat>() }
        toggle.performClick()
        // the token is kept for the status screen and then for the widgets
        val token = await { AppPreferences.getString("peek-token", "").takeIf { it.isNotEmpty() && it == AppPreferences.getString("peek-token-widget", "") } }
        assertEquals(listOf("POST"), service.callsTo("/fentafen/api/v1/PeekToken").map { it.method })
        assertTrue(toggle.isChecked)

        // signed out, the status refresh (the landing screen's and the home's) reads the statuses with the peek token
        StateFlags.setSignedIn(false)
        service.failures.clear()
        EFileStatusRepository.refresh()
        await { service.callsTo("/fentafen/api/v1/EfileStatuses/$token").takeIf { it.isNotEmpty() } }

        // turning it off drops both tokens and the status check
        toggle.performClick()
        assertEquals("", AppPreferences.getString("peek-token", "") + AppPreferences.getString("peek-token-widget", ""))
        assertTrue(!AppPreferences.getBoolean("eFileStatusCheck", true))
    }

    @Test
    fun theLargeWidgetShowsOnlyTheLatestLinesAfterAChangeOfYearOrARefusedToken() {
        quickLookOn()
        val config = service.document("account-config")!!
        // the service's year is 2022, with one return
        service.store["account-config"] = config.replace("\"TaxYear\": \"2023\"", "\"TaxYear\": \"2022\"")
        val widgets = AppWidgetManager.getInstance(app)
        val manager = shadowOf(widgets)
        val large = manager.createWidget(EFileStatusAppWidgetLarge::class.java, R.layout.e_file_status_app_widget_large)
        // the worker applies the widget's views on its own thread here: each step waits for the whole of them
        val shows = { lines: List<String> ->
            runCatching { await { texts(manager.getViewFor(large)) == lines } }.onFailure { assertEquals(lines, texts(manager.getViewFor(large))) }
        }
        shows(listOf("Federal refund", "Accepted"))
        // the worker's next run (hourly on a device) starts now, on the widget's views as they are
        val nextRun = {
            androidx.work.WorkManager.getInstance(app).cancelUniqueWork("AppWidgetLarge")
            EFileStatusAppWidgetLarge().onUpdate(app, widgets, intArrayOf(large))
        }
        // then 2023, with two returns: their lines alone
        service.store["account-config"] = config
        nextRun()
        shows(listOf("Federal refund", "$1,250", "Accepted", "CA taxes due", "$420", "E-file transmitted"))
        // then the service no longer knows the token: the placeholder alone
        service.store["account-session"] = """{"sessions":[],"peekTokens":[]}"""
        nextRun()
        shows(listOf(app.getString(R.string.return_status_home), app.getString(R.string.return_status_description)))
    }
}
