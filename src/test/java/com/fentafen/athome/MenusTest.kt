/*
 * Robolectric tests that drive the app's menus and side screens the way a user or the page would:
 * the drawer, the help panel, the interview menu the page fills, the contact, feedback and
 * extension screens, the launcher shortcuts, the landing page and the chat's interstitial. The
 * shared service (WebPage.service) and StateFlags carry state across helpers, so the @Before
 * empties the service's store and recorded calls, resets WebPage and marks the user signed in.
 * When a screen starts another, the test reads the Intent from the starter's shadow, builds the
 * new activity with Robolectric, and hands any result back with receiveResult.
 * ShadowLooper.idleMainLooper follows clicks and bridge calls so work posted to the main thread
 * runs before the asserts. The companion's views, clickDrawerItem and dialogText search the view
 * tree, and next and top find the started activity and its single fragment of a type.
 */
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
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.ContactUsFragment
import com.fentafen.athome.fragments.FeedbackFragment
import com.fentafen.athome.fragments.FileAnExtensionFragment
import com.fentafen.athome.fragments.FileAnExtensionFragment2
import com.fentafen.athome.util.AppPreferences
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
@org.robolectric.annotation.Config(shadows = [PageCookies::class])
class MenusTest {
    companion object {
        /**
         * A getter, not a stored value, so each access reads WebPage.service as it is at that
         * moment.
         */
        val service: TaxBackendService get() = WebPage.service

        /**
         * Flattens the tree depth first, the view before its children: a group with two TextViews
         * gives [group, first, second]. Hidden and GONE views are included, which is why shown()
         * also checks isShown.
         */
        private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

        /** Clicks the drawer row (or the [row] that) showing [label] and returns the latest dialog. */
        fun clickDrawerItem(main: Activity, label: String, row: (View) -> Boolean = { it.id == R.id.drawer_list_item }): Dialog? {
            // a layout pass makes the drawer's list build its rows
            val root = main.window.decorView
            // Exact sizes give every window the same bounds, and the large height leaves room for
            // the list to lay out rows past a phone screen's first few; measure must come before
            // layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 4000)
            // The row predicate is checked first, so the text lookup only runs on candidate rows.
            // The default matches drawer_list_item, and callers pass content_layout for section
            // headers or drawer_sublist_item for sub-rows. The label must match exactly, and
            // first() throws if no row matches, which fails the test here.
            views(root).first { row(it) && it.findViewById<TextView>(R.id.text).text == label }.performClick()
            // Runs the click's posted work, so any dialog it opens exists before it is read.
            ShadowLooper.idleMainLooper()
            // This is the most recent dialog of the test, which may be one from an earlier step,
            // or null if none was shown.
            return ShadowDialog.getLatestDialog()
        }

        /**
         * Joins every TextView's text in tree order with newlines, so callers use contains(). It
         * throws on a null dialog.
         */
        fun dialogText(dialog: Dialog?): String =
            views(dialog!!.window!!.decorView).filterIsInstance<TextView>().joinToString("\n") { it.text.toString() }
    }

    /**
     * Runs before each test. Clearing calls makes callsTo counts start at zero, and the signed-in
     * flag with no prompt pending lets the screens open without a sign-in.
     */
    @Before
    fun signedIn() {
        service.store.clear()
        service.calls.clear()
        WebPage.reset()
        StateFlags.setSignedIn(true)
        StateFlags.setPromptPending(false)
    }

    private fun mainScreen(): MainActivity {
        // openMainMenu runs after start returns and is idled, so the drawer is open and its rows
        // exist when a test clicks them.
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** MainActivity from the launcher, signed in through the page, the face screen skipped: the dashboard. */
    private fun dashboard(): MainActivity {
        // Called before startMain, so the main screen starts from reset flags rather than those
        // set by signedIn(), and the sign-in then runs through the page.
        StateFlags.reset()
        val main = WebPage.startMain().get()
        WebPage.signIn(WebPage.webView(main))
        WebPage.skipFaceScreen(main)
        return main
    }

    /**
     * Requires exact text and isShown, which is true only if the view and all its ancestors are
     * visible; a row in a folded section is in the tree but gives false.
     */
    private fun shown(main: Activity, text: String) = views(main.window.decorView).any { it is TextView && it.text == text && it.isShown }

    @Test
    fun theDrawerShowsItsRowsOverTheDashboardWhichClosingOrAnItemsScreenBringsBack() {
        val main = dashboard()
        // Kept so its visibility can be checked after the drawer opens and closes.
        val home = main.contentFragment!!
        main.findViewById<View>(R.id.drawer_button).performClick()
        ShadowLooper.idleMainLooper()
        // in the screen's content, with no panel over it
        assertTrue(shown(main, "My Account"))
        // GONE here tells the drawer apart from the help panel, which uses this overlay.
        assertEquals(View.GONE, main.findViewById<View>(R.id.help_fragment_overlay).visibility)
        assertFalse(shown(main, "Sign Out"))
        // a header's tap shows its section's rows
        clickDrawerItem(main, "My Account") { it.id == R.id.content_layout }
        assertTrue(shown(main, "Sign Out"))
        // While a section is open, the dashboard fragment is hidden under the drawer's content.
        assertTrue(home.isHidden)
        // the menu button again closes it: the dashboard is back
        main.findViewById<View>(R.id.drawer_button).performClick()
        assertFalse(main.isDrawerOpen)
        assertTrue(home.isVisible)
        // an item's screen: the drawer is gone behind it
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        clickDrawerItem(main, "Contact us")
        // nextStartedActivity removes the Intent from the shadow's queue, and only the component's
        // class name is compared.
        assertEquals(BlockActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(main.isDrawerOpen)
        assertTrue(home.isVisible)
    }

    @Test
    fun aHelpLinksScriptRunsOnThePageWhichComesForwardAndHelpOpensAgain() {
        val main = dashboard()
        val web = WebPage.webView(main)
        main.findViewById<View>(R.id.help_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.help_fragment_overlay).visibility)
        // The script text comes without the javascript: prefix; the app adds it, and no semicolon
        // is added on this path.
        main.onLinkSelected("IpadAppSupport.Navigation.navigateTo('m53')")
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('m53')", shadowOf(web).lastLoadedUrl)
        assertTrue(main.mainFragment!!.isVisible)
        // Running the link also hides the help overlay and brings the main fragment back.
        assertEquals(View.GONE, main.findViewById<View>(R.id.help_fragment_overlay).visibility)
        // help opens again, and closing it gives back the page
        main.findViewById<View>(R.id.help_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(main.helpCenterFragment!!.isVisible)
        main.closeHelp()
        assertTrue(main.mainFragment!!.isVisible)
    }

    @Test
    fun theInterviewMenuListsTheLatestSectionsThePageSentWhoseTapsExpandOrTakeThePageThere() {
        val main = dashboard()
        val web = WebPage.webView(main)
        // Sends the page's bridge call straight to the web view's client: js-call: followed by
        // URL-encoded JSON with taxType DIY and the menuItems array given in sections.
        fun taxType(sections: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web,
            "js-call:" + java.net.URLEncoder.encode("""{"taxType":"DIY","menuItems":[$sections]}""", "UTF-8"))
        fun openMenu() {
            main.findViewById<View>(R.id.toolbar_title).performClick()
            ShadowLooper.idleMainLooper()
        }
        fun section(title: String) = views(main.window.decorView).first { it.id == R.id.content_layout && it.findViewById<TextView>(R.id.text).text == title }
        // One FEDERAL section, Id m1, with two rows that point at m53 and m60 through
        // RelatedSectionId.
        taxType("""{"TypeName":"MenuItem","Description":"FEDERAL","Id":"m1","children":[
            {"Description":"Your info","RelatedSectionId":"m53"},{"Description":"Income","RelatedSectionId":"m60"}]}""")
        openMenu()
        // The sub-row is found by the app's own lbl_income string, not by the page's Description
        // text, and tapping it sends the page to m60.
        clickDrawerItem(main, main.getString(R.string.lbl_income)) { it.id == R.id.drawer_sublist_item }
        assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('m60');", shadowOf(web).lastLoadedUrl)
        // a section's tap folds its rows away
        openMenu()
        // The section's title shows as Federal, not as FEDERAL from the JSON, and tapping its
        // header folds its rows.
        clickDrawerItem(main, "Federal") { it.id == R.id.content_layout }
        assertFalse(shown(main, main.getString(R.string.lbl_income)))
        // The title tap closes the menu before the page's next call.
        main.findViewById<View>(R.id.toolbar_title).performClick()
        // the page's next call: its sections are listed, readable, and each takes the page to itself
        taxType("""{"TypeName":"MenuItem","Description":"STATE","Id":"m70"},{"TypeName":"MenuItem","Description":"FILE","Id":"m80"}""")
        for ((title, id) in listOf("State" to "m70", "File" to "m80")) {
            openMenu()
            assertFalse(shown(main, "Federal"))
            // A section that is not drawn in bds_gray is the readable case the comment above
            // describes.
            assertNotEquals(main.getColor(R.color.bds_gray), section(title).findViewById<TextView>(R.id.text).currentTextColor)
            clickDrawerItem(main, title) { it.id == R.id.content_layout }
            assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('$id');", shadowOf(web).lastLoadedUrl)
            // After a section's tap the drawer view is GONE, and the loop opens it again for the
            // next title.
            assertEquals(View.GONE, main.findViewById<View>(R.id.navigation_drawer).visibility)
        }
        assertTrue(main.mainFragment!!.isVisible)
    }

    /** Starts the activity [main] asked for and returns it. */
    private fun next(from: Activity): Activity {
        // nextStartedActivity takes the Intent off the queue, so a second call gives the next
        // start or null.
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /**
     * Looks only at the activity's top-level fragments; single() throws if there is none or more
     * than one of the type, so each call also asserts there is exactly one.
     */
    private fun <T> top(activity: Activity, type: Class<T>): T =
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).single()

    @Test
    fun drawerContactUsOpensTheContactScreenWhoseAppFeedbackAsksThePageForItsSurvey() {
        // Built with a controller rather than start(), so the test can pause and resume the main
        // screen around the contact screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        clickDrawerItem(main, "Contact us")
        // Paused before the contact screen is built, as when it covers the main screen.
        controller.pause()
        val contact = next(main)
        top(contact, ContactUsFragment::class.java)
        assertEquals(contact.getString(R.string.contact_us), contact.findViewById<TextView>(R.id.txtSinglePaneHeader).text)
        // signed in, Send app feedback closes the screen, and the page shows its survey
        contact.findViewById<View>(R.id.app_feedback_btn).performClick()
        assertTrue(contact.isFinishing)
        // The survey script is checked after resume, when the main screen's web view shows it as
        // loaded.
        controller.resume()
        assertEquals("javascript:PageActions.ShowZalbetiaSurvey();", shadowOf(WebPage.webView(main)).lastLoadedUrl)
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
        await { service.callsTo(".*/Feedback").isNotEmpty() }
        // The service keeps received feedback in its account-received document as a JSON feedback
        // array. A list with only the second text shows that "ok" was never sent.
        val kept = JsonParser.parseString(service.document("account-received")).asJsonObject.getAsJsonArray("feedback")
        assertEquals(listOf("The refund pod is easy to read."), kept.map { it.asJsonObject.get("UserComment").asString })
        // The thanks dialog is checked through await, after the call is recorded.
        await { ShadowDialog.getLatestDialog()?.isShowing == true && dialogText(ShadowDialog.getLatestDialog()).contains("Thanks") }
    }

    @Test
    fun extensionFlowMovesFromTheDashboardCallThroughBothScreensToTheExtensionPage() {
        // The key store is installed and WorkManager started before the main screen is built.
        com.zalbetia.dxa.FakeAndroidKeyStore.install()
        startWorkManager()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val web = main.findViewById<WebView>(R.id.webview)
        // the page asks for the extension's screen
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "onextdashboard-call://open")
        ShadowLooper.idleMainLooper()
        // top() fails unless exactly one FileAnExtensionFragment2 is present.
        top(main, FileAnExtensionFragment2::class.java)
        main.findViewById<View>(R.id.btnFileAnExtensionView).performClick()
        // Paused before the intro screen is built, as when it covers the main screen.
        controller.pause()
        val intro = next(main)
        top(intro, FileAnExtensionFragment::class.java)
        assertEquals(main.getString(R.string.file_extension), intro.findViewById<TextView>(R.id.txtSinglePaneHeader).text)
        intro.findViewById<View>(R.id.btnFileAnExtensionNext).performClick()
        // Next closes the intro screen.
        assertTrue(intro.isFinishing)
        // back on the main screen, the second screen gives way to the tax page, which goes to the extension form
        controller.resume()
        ShadowLooper.idleMainLooper()
        // The web view is sent to the fileextension form once the main screen resumes.
        assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('fileextension');", shadowOf(web).lastLoadedUrl)
        // The second screen's fragment has been removed, and the main fragment shows again.
        assertTrue(main.supportFragmentManager.fragments.none { it is FileAnExtensionFragment2 })
        assertTrue(main.mainFragment!!.isVisible)
    }

    @Test
    fun launcherShortcutsOpenEfileStatusAndTheSignInFromMainActivity() {
        // the launcher's shortcut carries its extra to the trampoline, which hands it to MainActivity
        val efile = start(AppShortcutMangerActivity::class.java.name, "efile_quick_look=true")
        assertEquals("com.fentafen.athome.SingleWindowActivity", efile.javaClass.name)
        // Set just before the sign-in shortcut, so the assert after it shows the shortcut cleared
        // the flag.
        StateFlags.setSignedIn(true)
        // The cast fails the test unless the launch ends on MainActivity.
        start(AppShortcutMangerActivity::class.java.name, "signin=true") as MainActivity
        // the sign-in starts over
        assertEquals(false, StateFlags.instance.isSignedIn)
        // while the app runs, the trampoline's start reaches the running main screen (singleTask)
        val running = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The extra is the string "true", and setup() runs the trampoline so it starts the main
        // screen.
        val trampoline = Robolectric.buildActivity(AppShortcutMangerActivity::class.java,
            Intent().putExtra("efile_quick_look", "true")).setup().get()
        // The trampoline's Intent is delivered to the running MainActivity through newIntent, not
        // by building a second one.
        running.newIntent(shadowOf(trampoline).nextStartedActivity)
        // The running main screen answers the efile extra by starting SingleWindowActivity.
        assertEquals(SingleWindowActivity::class.java.name, shadowOf(running.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun tprSentToTheWebOfficeOpensTheLandingPageWhoseChoicesReachTheWebSignInOrSignOut() {
        val main = start(MainActivity::class.java.name, null) as MainActivity
        val web = main.findViewById<WebView>(R.id.webview)
        // the page reports the return went on to the web office, from its bridge thread: the reload waits for the UI thread
        val bridge = shadowOf(web).getJavascriptInterface("Android")
        kotlin.concurrent.thread {
            // Called by reflection with its String parameter, on a separate thread that is joined
            // before the asserts.
            bridge.javaClass.getMethod("isTPRSubmittedToBWO", String::class.java).apply { isAccessible = true }.invoke(bridge, "true")
        }.join()
        // Zero reloads before idling shows the bridge only posts the reload, which runs when the
        // main looper runs.
        assertEquals(0, shadowOf(web).reloadInvocations)
        ShadowLooper.idleMainLooper()
        // Exactly one reload after the main looper runs.
        assertEquals(1, shadowOf(web).reloadInvocations)
        // The landing page is started for a result, so its request Intent is reused to build it
        // and, later, to return the result.
        val asked = shadowOf(main).nextStartedActivityForResult
        val landing = Robolectric.buildActivity(DDOLandingPageActivity::class.java, asked.intent).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(landing.getString(R.string.ddo_landing_page_myblock_tpr_bwo_description),
            landing.findViewById<TextView>(R.id.ddo_desc_text).text)
        // the other app is not installed: the web sign-in opens in the browser
        val button = landing.binding.actionButton
        assertEquals(landing.getString(R.string.open_in_browser), button.text)
        // Clicks again on each try until a VIEW Intent appears; takeIf drops any other start,
        // which is consumed from the queue.
        WebPage.await {
            button.performClick()
            shadowOf(landing).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }
        }.let { assertTrue(it.dataString!!.contains("/taxapp/weblogin/LoginRegistration")) }
        // "Sign out" in the options text goes back to the main screen, which reloads the sign-in
        val options = landing.findViewById<TextView>(R.id.ddo_options_text).text as android.text.Spanned
        // The options text has exactly one ClickableSpan, the Sign out link, and its onClick is
        // called directly.
        options.getSpans(0, options.length, android.text.style.ClickableSpan::class.java).single().onClick(landing.findViewById(R.id.ddo_options_text))
        assertTrue(landing.isFinishing)
        val result = shadowOf(landing).resultIntent
        // The result asks the main screen to reload its sign-in page.
        assertTrue(result.getBooleanExtra("reloadLoginPage", false))
        // Still signed in here: the sign-out happens only when the main screen gets the result.
        assertTrue(StateFlags.instance.isSignedIn)
        // The landing page's result is handed back to the main screen with the request's Intent.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result)
        ShadowLooper.idleMainLooper()
        assertEquals(false, StateFlags.instance.isSignedIn)
    }

    @Test
    fun helpLinksMoreInfoAndTheChatInterstitialOpenFromTheirPlaces() {
        // The PLUS tax type is set before the main screen is started.
        app.model.ConsentManager.setTaxType(com.fentafen.athome.util.ProductCode.PLUS)
        val main = start(MainActivity::class.java.name, null) as MainActivity
        // a help page's link to a page of the tax site goes to the main web view
        main.findViewById<View>(R.id.help_button).performClick()
        ShadowLooper.idleMainLooper()
        // Both web views use the id webview, so each is searched within its own parent: the help
        // overlay and the main fragment.
        val help = main.findViewById<View>(R.id.help_fragment_overlay).findViewById<WebView>(R.id.webview)
        val web = main.mainFragment!!.view!!.findViewById<WebView>(R.id.webview)
        // A WebResourceRequest for a main-frame GET with a gesture, so the overload of
        // shouldOverrideUrlLoading that takes a request is the one tested.
        val link = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("code-bridge:IpadAppSupport.Navigation.navigateTo('m53')")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the help view does not load the link itself.
        assertTrue(shadowOf(help).webViewClient.shouldOverrideUrlLoading(help, link))
        ShadowLooper.idleMainLooper()
        // Only the part after javascript: is compared, and a null last URL fails the assert.
        assertEquals("IpadAppSupport.Navigation.navigateTo('m53')", shadowOf(web).lastLoadedUrl?.substringAfter("javascript:"))
        // the connection dialog's More info opens the list of what to try
        main.onNoConnection()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val more = next(main)
        top(more, com.fentafen.athome.fragments.MoreInfoFragment::class.java)
        val tips = more.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerText)
        // Laid out so the RecyclerView creates its row views; the large height lets every tip fit.
        tips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        tips.layout(0, 0, 1080, 4000)
        // One child per item shows every tip is laid out as a row.
        assertEquals(tips.adapter!!.itemCount, tips.childCount)
        assertTrue(texts(tips).contains(more.getString(R.string.more_info_instr_1)))
        // its view made again (as when the screen comes back) keeps one row per tip
        val tipCount = tips.adapter!!.itemCount
        val moreInfo = top(more, com.fentafen.athome.fragments.MoreInfoFragment::class.java)
        val fragments = (more as FragmentActivity).supportFragmentManager
        // commitNow applies each transaction at once: detach destroys the fragment's view and
        // attach builds it again, running its view setup a second time.
        fragments.beginTransaction().detach(moreInfo).commitNow()
        fragments.beginTransaction().attach(moreInfo).commitNow()
        assertEquals(tipCount,
            moreInfo.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerText).adapter!!.itemCount)
        // the service asks for the interstitial page before the chat; Join queue opens the chat
        service.store["account-customer"] = service.document("account-customer")!!.replace(
            Regex("\"showInterstitialPage\":\\s*\"false\""), "\"showInterstitialPage\": \"true\"")
        main.startSalesforceChat()
        // Waits for the start-for-result Intent whose classname extra ends in
        // InterstitialPageFragment.
        val asked = WebPage.await {
            shadowOf(main).nextStartedActivityForResult?.takeIf { it.intent.getStringExtra("classname")?.endsWith("InterstitialPageFragment") == true }
        }
        val block = Robolectric.buildActivity(BlockActivity::class.java, asked.intent).setup().get()
        ShadowLooper.idleMainLooper()
        top(block, com.fentafen.athome.fragments.InterstitialPageFragment::class.java)
        block.findViewById<View>(R.id.join_queue_btn).performClick()
        // The block screen's result after Join queue goes back to the main screen, which then
        // starts the chat.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(block).resultIntent)
        // The chat feed activity is matched by its class name from the chat library.
        assertEquals("com.salesforce.android.chat.ui.internal.chatfeed.ChatFeedActivity",
            shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theDdoRedirectPageOpensTheAccountPageInTheBrowser() {
        // The classname extra names the fragment that BlockActivity shows.
        val block = start(BlockActivity::class.java.name, "classname=" + com.fentafen.athome.fragments.DdoRedirectFragment::class.java.name)
        val page = top(block, com.fentafen.athome.fragments.DdoRedirectFragment::class.java)
        assertEquals(block.getString(R.string.open_in_browser), page.binding.downloadButton.text.toString())
        page.binding.downloadButton.performClick()
        assertTrue(shadowOf(block).nextStartedActivity.dataString!!.startsWith("https://account"))
    }
}
