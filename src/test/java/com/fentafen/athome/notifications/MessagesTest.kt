package com.fentafen.athome.notifications

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.TextView
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import app.network.ServerConfig
import app.repository.AppRepository
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.FCMReceiver
import com.fentafen.athome.MainActivity
import com.fentafen.athome.NotificationSettingsActivity
import com.fentafen.athome.await
import com.fentafen.athome.findText
import com.fentafen.athome.startWorkManager
import com.fentafen.athome.data.NotificationCache
import com.fentafen.athome.fragments.Notifications.ActivityNotificationDetailsPager
import com.fentafen.athome.fragments.Notifications.NotificationListActivity
import com.fentafen.athome.util.AppConfig
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    companion object {
        /** One stand-in for the class: the app reads its address once. */
        val service: TaxBackendService by lazy { TaxBackendService() }
    }

    @Before
    fun pointAtStandIn() {
        FakeAndroidKeyStore.install()
        startWorkManager()
        // Set before any activity in the class is built, since the app reads the address once.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        service.store.clear()
        // the app's singletons outlive a test in this class
        StateFlags.reset()
        // With the rules cleared, the feed is fetched again rather than taken from an earlier
        // test.
        AppRepository.setRules(null)
        // FirebaseMessaging's topics live in a singleton; topicSwitchesSubscribeAndUnsubscribe
        // expects every switch off, so they are emptied here.
        FirebaseMessaging.getInstance().topics.clear()
    }

    /** The pager's count reads "[page] / 4", each number with the room to draw it. */
    private fun assertPage(pager: ActivityNotificationDetailsPager, page: String) {
        for ((id, text) in listOf(R.id.left_page to page, R.id.right_page to "4")) {
            val number = pager.findViewById<TextView>(id)
            assertEquals(text, number.text.toString())
            // The view's laid-out width must hold the drawn text, so a number such as "4" is not
            // clipped.
            assertTrue(number.width >= number.paint.measureText(text))
        }
    }

    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun notifications() = shadowOf(manager)

    @Test
    fun pushPostsNotificationThatOpensMainActivity() {
        val receiver = Robolectric.buildService(FCMReceiver::class.java).create().get()
        // data only: nothing to show
        receiver.onMessageReceived(RemoteMessage(mapOf("redirect" to "refund")))
        // a "big-text" that is no boolean: the message is dropped
        receiver.onMessageReceived(RemoteMessage(mapOf("big-text" to "maybe"), RemoteMessage.Notification("Dropped", "x", null)))
        // Checked after both messages, so either one posting a notification fails it.
        assertEquals(0, notifications().allNotifications.size)

        receiver.onMessageReceived(RemoteMessage(mapOf("redirect" to "refund", "notification-type" to "TAX_SEASON_STARTED"),
            RemoteMessage.Notification("Tax season", "You can file now", null)))
        // single() fails on zero or several, so the third message posted exactly one notification.
        val posted = notifications().allNotifications.single()
        assertNotNull(manager.getNotificationChannel(posted.channelId))
        // savedIntent is the intent inside the notification's PendingIntent; the push's data keys
        // arrive as its extras.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("refund", opened.getStringExtra("redirect"))
        assertEquals("TAX_SEASON_STARTED", opened.getStringExtra("notification-type"))
        // its tap opens the main screen, whose tax page goes where the push names
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:IpadAppSupport.Navigation.navigateTo('refund');",
            shadowOf(main.findViewById<android.webkit.WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun feedShowsInListAndPagerWhichMarksRead() {
        StateFlags.setSignedIn(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the web client asks for the feed when a page of the return loads
        AppRepository.showDynamicNotification(main)
        val badge = main.findViewById<TextView>(R.id.notif_count)
        // Each round moves the looper clock by 1 s so the app's own delays pass; the badge reads
        // "2", the feed's unread count.
        await(step = Duration.ofSeconds(1)) { badge.text.toString() == "2" }
        assertEquals("2", badge.text.toString())

        // the drawer's Alerts item opens the list
        main.openMainMenu()
        ShadowLooper.idleMainLooper()
        var row: View = findText(main.window.decorView, "Alerts")!!
        // The "Alerts" text itself may have no click listener, so its parents are tried until one
        // has.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The drawer starts the list through an intent, which the test then builds as its own
        // activity.
        val listIntent = shadowOf(main).nextStartedActivity
        assertEquals(NotificationListActivity::class.java.name, listIntent.component!!.className)
        val listScreen = Robolectric.buildActivity(NotificationListActivity::class.java, listIntent).setup()
        val list = listScreen.get().findViewById<RecyclerView>(R.id.notification_list)
        // A RecyclerView makes no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition gives null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        // the feed's three messages and its closing welcome entry
        assertEquals(4, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Tax season is open", first.findViewById<TextView>(R.id.text).text.toString())
        // A visible indicator marks the message unread.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.indicator).visibility)

        // a message opens the pager at its place, and its row shows it read at once
        first.performClick()
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.indicator).visibility)
        val pagerIntent = shadowOf(listScreen.get()).nextStartedActivity
        assertEquals(ActivityNotificationDetailsPager::class.java.name, pagerIntent.component!!.className)
        val pager = Robolectric.buildActivity(ActivityNotificationDetailsPager::class.java, pagerIntent).setup().get()
        ShadowLooper.idleMainLooper()
        assertNotNull(findText(pager.window.decorView, "Tax season is open"))
        // the welcome banner belongs to the welcome page alone
        assertEquals(View.GONE, pager.findViewById<View>(R.id.welcomeContainer).visibility)
        assertPage(pager, "1")
        // Opening the first message took the unread count from 2 to 1.
        assertEquals(1, AppRepository.countUnreadRules())
        // Next turns the page, and the count with it
        pager.findViewById<View>(R.id.right_arrow).performClick()
        ShadowLooper.idleMainLooper()
        assertPage(pager, "2")
        // on to the welcome page, whose view then goes to the first message, as the pager reuses a page's view
        repeat(2) { pager.findViewById<View>(R.id.right_arrow).performClick(); ShadowLooper.idleMainLooper() }
        // ViewPager2 holds its pages in an inner RecyclerView as child 0, whose holders the test
        // reads directly.
        val pages = pager.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.detail_view_pager).getChildAt(0) as RecyclerView
        val welcome = pages.findViewHolderForAdapterPosition(3)!!
        val shown = { id: Int -> welcome.itemView.findViewById<View>(id).visibility }
        assertEquals(View.VISIBLE to View.GONE, shown(R.id.welcomeContainer) to shown(R.id.dynamicMessage))
        @Suppress("UNCHECKED_CAST")
        (pages.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(welcome, 0)
        assertEquals(View.GONE to View.VISIBLE, shown(R.id.welcomeContainer) to shown(R.id.dynamicMessage))

        // The list is brought back to the front and laid out again; the first row must still show
        // read.
        listScreen.pause().resume()
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.indicator).visibility)
    }

    @Test
    fun inboxComesFromStandInWhichKeepsTheReadMark() {
        StateFlags.setSignedIn(true)
        StateFlags.setPromptPending(false)
        NotificationCache.getInstance().initialize()
        // Three items: the welcome item and messages 101 and 102.
        await(step = Duration.ofSeconds(1)) { NotificationCache.getInstance().getCount() == 3 }
        val cache = NotificationCache.getInstance()
        // the welcome item and message 101 are unread; 102 came read
        assertEquals(2, cache.getUnreadCount())
        assertTrue(cache.hasToastId("101"))

        cache.findItemById("101").markRead()
        await(step = Duration.ofSeconds(1)) { service.callsTo(".*/UserMessages/Read").isNotEmpty() }
        Thread.sleep(200)
        // "messages-user" is a JSON array of message objects carrying "Id" and "IsRead".
        val kept = JsonParser.parseString(service.document("messages-user")).asJsonArray.map { it.asJsonObject }
        assertTrue(kept.first { it["Id"].asString == "101" }["IsRead"].asBoolean)
        // The local unread count falls from 2 to 1.
        assertEquals(1, cache.getUnreadCount())
    }

    @Test
    fun topicSwitchesSubscribeAndUnsubscribe() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.accept("notification_settings")
        // accept("notification_settings") starts the settings screen through an intent, built here
        // as its own activity.
        val intent = shadowOf(main).nextStartedActivity
        val settings = Robolectric.buildActivity(NotificationSettingsActivity::class.java, intent).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings) as NotificationSettingsActivity.NotificationSettingsFragment
        val topics = FirebaseMessaging.getInstance().topics
        // nothing is subscribed until a switch is turned on, so every switch starts off
        for (topic in listOf("earlyFiling", "dateReminder", "stateFiling", "formsAvailability", "marketing")) {
            // The topic is the failure message; each switch's checked state must match its
            // subscription, which setUp emptied.
            assertEquals(topic, topic in topics, fragment.findPreference<SwitchPreferenceCompat>(topic)!!.isChecked)
        }
        fragment.findPreference<SwitchPreferenceCompat>("earlyFiling")!!.performClick()
        assertTrue("earlyFiling" in topics)
        // A second click turns the switch off again and unsubscribes the topic.
        fragment.findPreference<SwitchPreferenceCompat>("earlyFiling")!!.performClick()
        assertFalse("earlyFiling" in topics)
    }

    @Test
    fun optInOpensAtLaunchUntilAChoiceIsKept() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = first.get()
        // On a first launch the opt-in screen is shown under the tag "IntermediateFragment".
        assertNotNull(main.supportFragmentManager.findFragmentByTag("IntermediateFragment"))
        main.findViewById<View>(R.id.skip_notification).performClick()
        ShadowLooper.idleMainLooper()
        // Skip keeps the choice, so the opt-in is no longer due.
        assertFalse(AppConfig.shouldShowIntermediateScreen())
        assertNotNull(main.supportFragmentManager.findFragmentByTag("homePageFragment"))
        // With the opt-in gone, the drawer button is usable.
        assertTrue(main.findViewById<View>(R.id.drawer_button).isEnabled)
        // The first activity is destroyed before the second launch, which must read the kept
        // choice and show no opt-in.
        first.pause().stop().destroy()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNull(again.supportFragmentManager.findFragmentByTag("IntermediateFragment"))
    }

    /** Robolectric's WebView on the personal-info summary: the page's answer to the app's page-name script. */
    @Implements(WebView::class)
    class SummaryPage : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Answers the page-name script with a quoted JSON string, as evaluateJavascript
            // delivers results; other scripts get no callback.
            if ("controller.PageName" in script) callback?.onReceiveValue("\"PersonalInfo/PISummary.hrbx\"")
        }
    }

    @Test
    @Config(shadows = [SummaryPage::class])
    fun optInOpensLeavingThePersonalInfoSummary() {
        StateFlags.setSignedIn(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = main.findViewById<WebView>(R.id.webview)
        val client = shadowOf(web).webViewClient
        val summary = service.url + "/PersonalInfo/PISummary.hrbx"
        // Arriving at the summary does not open the opt-in.
        client.shouldOverrideUrlLoading(web, summary)
        assertNull(main.supportFragmentManager.findFragmentByTag("IntermediateFragment"))
        // The summary's Next action, leaving the page, opens the opt-in with isFromPIScreen set.
        client.shouldOverrideUrlLoading(web, "$summary?nav={\"action\":\"Next\"}")
        ShadowLooper.idleMainLooper()
        val optIn = main.supportFragmentManager.findFragmentByTag("IntermediateFragment")!!
        assertTrue(optIn.requireArguments().getBoolean("isFromPIScreen"))
        main.findViewById<View>(R.id.skip_notification).performClick()
        ShadowLooper.idleMainLooper()
        assertNull(main.supportFragmentManager.findFragmentByTag("IntermediateFragment"))
        // Skipping on this path snoozes the opt-in, and the main fragment shows again.
        assertTrue(AppConfig.isSnoozed(main))
        assertTrue(main.mainFragment!!.isVisible)
    }
}
