package com.fentafen.athome

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.ServerConfig
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.ContactUsFragment
import com.fentafen.athome.fragments.FeedbackFragment
import com.fentafen.athome.fragments.FileAnExtensionFragment
import com.fentafen.athome.fragments.FileAnExtensionFragment2
import com.fentafen.athome.util.AppPreferences
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService

/** The drawer, help and feedback, the extension flow and the launcher shortcuts, opened where the app opens them. */
@RunWith(RobolectricTestRunner::class)
class MenusTest {
    companion object {
        val service = TaxBackendService()

        init {
            System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        }

        private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

        /** Clicks the drawer row showing [label] and returns the latest dialog. */
        fun clickDrawerItem(main: Activity, label: String): Dialog? {
            // a layout pass makes the drawer's list build its rows
            val root = main.window.decorView
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 4000)
            views(root).first { it.id == R.id.drawer_list_item && it.findViewById<TextView>(R.id.text).text == label }.performClick()
            ShadowLooper.idleMainLooper()
            return ShadowDialog.getLatestDialog()
        }

        fun dialogText(dialog: Dialog?): String =
            views(dialog!!.window!!.decorView).filterIsInstance<TextView>().joinToString("\n") { it.text.toString() }
    }

    @Before
    fun signedIn() {
        service.store.clear()
        service.calls.clear()
        StateFlags.setSignedIn(true)
        StateFlags.setPromptPending(false)
    }

    private fun mainScreen(): MainActivity {
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** Starts the activity [main] asked for and returns it. */
    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    private fun <T> top(activity: Activity, type: Class<T>): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).single()

    @Test
    fun drawerContactUsOpensTheContactScreen() {
        val main = mainScreen()
        clickDrawerItem(main, "Contact us")
        val contact = next(main)
        top(contact, ContactUsFragment::class.java)
        assertEquals(contact.getString(R.string.contact_us), contact.findViewById<TextView>(R.id.txtSinglePaneHeader).text)
    }

    @Test
    fun feedbackFromTheDrawerReachesTheStandIn() {
        val main = mainScreen()
        clickDrawerItem(main, "Send app feedback")
        val block = next(main)
        top(block, FeedbackFragment::class.java)
        val text = block.findViewById<EditText>(R.id.edit_feedback_text)
        // too short: the error dialog, nothing sent
        text.setText("ok")
        block.findViewById<View>(R.id.submit_btn).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(block.getString(R.string.feedback_error_text)))
        assertTrue(service.callsTo(".*/Feedback").isEmpty())
        text.setText("The refund pod is easy to read.")
        block.findViewById<View>(R.id.submit_btn).performClick()
        BackendTest.await { service.callsTo(".*/Feedback").isNotEmpty() }
        val kept = JsonParser.parseString(service.document("account-received")).asJsonObject.getAsJsonArray("feedback")
        assertEquals(listOf("The refund pod is easy to read."), kept.map { it.asJsonObject.get("UserComment").asString })
        BackendTest.await { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText(ShadowDialog.getLatestDialog()).contains("Thanks") }
    }

    @Test
    fun extensionFlowMovesFromTheDashboardCallThroughBothScreensToTheExtensionPage() {
        com.zalbetia.dxa.FakeAndroidKeyStore.install()
        startWorkManager()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val web = main.findViewById<WebView>(R.id.webview)
        // the page asks for the extension's screen
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "onextdashboard-call://open")
        ShadowLooper.idleMainLooper()
        top(main, FileAnExtensionFragment2::class.java)
        main.findViewById<View>(R.id.btnFileAnExtensionView).performClick()
        controller.pause()
        val intro = next(main)
        top(intro, FileAnExtensionFragment::class.java)
        assertEquals(main.getString(R.string.file_extension), intro.findViewById<TextView>(R.id.txtSinglePaneHeader).text)
        intro.findViewById<View>(R.id.btnFileAnExtensionNext).performClick()
        assertTrue(intro.isFinishing)
        // back on the main screen, the tax page goes to the extension form
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('fileextension');", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun launcherShortcutOpensEfileStatusFromMainActivity() {
        // the launcher's shortcut carries its extra to the trampoline, which hands it to MainActivity
        val efile = start(AppShortcutMangerActivity::class.java.name, "efile_quick_look=true")
        assertEquals("com.fentafen.athome.SingleWindowActivity", efile.javaClass.name)
    }
}
