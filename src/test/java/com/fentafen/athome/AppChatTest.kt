package com.fentafen.athome

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.internal.client.ChatClient
import com.salesforce.android.chat.core.internal.service.ChatService
import com.salesforce.android.chat.core.internal.service.ChatServiceConnection
import com.salesforce.android.chat.ui.internal.chatfeed.ChatFeedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.chat.LiveAgentService
import servicechat.R

/** Live chat opened from the main screen, against the live agent service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppChatTest {
    private lateinit var agent: LiveAgentService
    private lateinit var service: ChatService

    @Before
    fun setUp() {
        agent = LiveAgentService()
        System.setProperty(ChatClient.SERVER_URL_PROPERTY, agent.url)
        // Robolectric binds no service itself: the chat service answers the app's bind as the system would.
        val app = RuntimeEnvironment.getApplication()
        service = Robolectric.buildService(ChatService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ChatService::class.java),
            service.onBind(ChatServiceConnection.intent(app, ChatConfiguration())),
        )
    }

    @After
    fun tearDown() {
        System.clearProperty(ChatClient.SERVER_URL_PROPERTY)
        agent.close()
    }

    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is EditText -> emptyList()
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun chatOpenedFromTheAppQueuesExchangesMessagesAndEndsThroughTheEndDialog() {
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.startSalesforceChat()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatFeedActivity::class.java.name, intent.component!!.className)
        val chat = Robolectric.buildActivity(ChatFeedActivity::class.java, intent).setup().get()
        val queue = chat.findViewById<TextView>(R.id.chat_queue_status)
        until("the queue position") { queue.text.toString() == "Position in queue: 1" && queue.visibility == View.VISIBLE }

        val id = agent.accept("Ann")!!
        val feed = chat.findViewById<ViewGroup>(R.id.chat_message_feed)
        until("the agent") { "Ann joined the chat" in texts(feed) }
        assertEquals(View.GONE, queue.visibility)
        chat.findViewById<EditText>(R.id.salesforce_message_input).setText("Where is my refund?")
        chat.findViewById<View>(R.id.chat_send_button).performClick()
        until("the message at the service") { agent.visitorMessages(id) == listOf("Where is my refund?") }
        agent.reply(id, "Let me check.")
        until("the agent's reply in the feed") { "Let me check." in texts(feed) }
        assertTrue("You: Where is my refund?" in texts(feed))

        shadowOf(chat).clickMenuItem(android.R.id.home)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the end") { "The chat has ended" in texts(feed) }
        assertTrue(runCatching { agent.reply(id, "still there?") }.isFailure)
    }
}
