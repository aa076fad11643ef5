package com.fentafen.athome

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.chat.LiveAgentService
import servicechat.R

/** Live chat opened from the main screen, against the live agent service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppChatTest {
    private lateinit var agent: LiveAgentService

    @Before
    fun setUp() {
        agent = LiveAgentService()
        System.setProperty(ChatClient.SERVER_URL_PROPERTY, agent.url)
        // Robolectric binds no service itself: the chat service answers the app's bind as the system would.
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(ChatService::class.java).create().get()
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

    /** Opens the chat from the main screen as the help page's request does; returns the chat screen once it queues. */
    private fun openChat(): ChatFeedActivity {
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.startSalesforceChat()
        // the service says whether the interstitial page comes first (not here)
        await("the chat screen's start") { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatFeedActivity::class.java.name, intent.component!!.className)
        val chat = Robolectric.buildActivity(ChatFeedActivity::class.java, intent).setup().get()
        val queue = chat.findViewById<TextView>(R.id.chat_queue_status)
        await("the queue position") { queue.text.toString() == "Position in queue: 1" && queue.visibility == View.VISIBLE }
        return chat
    }

    private fun send(chat: ChatFeedActivity, text: String) {
        chat.findViewById<EditText>(R.id.salesforce_message_input).setText(text)
        chat.findViewById<View>(R.id.chat_send_button).performClick()
    }

    @Test
    fun chatOpenedFromTheAppQueuesExchangesMessagesAndEndsThroughTheEndDialog() {
        val chat = openChat()
        val id = agent.accept("Ann")!!
        val feed = chat.findViewById<ViewGroup>(R.id.chat_message_feed)
        await("the agent") { "Ann joined the chat" in texts(feed) }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.chat_queue_status).visibility)
        send(chat, "Where is my refund?")
        await("the message at the service") { agent.visitorMessages(id) == listOf("Where is my refund?") }
        agent.reply(id, "Let me check.")
        await("the agent's reply in the feed") { "Let me check." in texts(feed) }
        assertTrue("You: Where is my refund?" in texts(feed))

        shadowOf(chat).clickMenuItem(android.R.id.home)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the end") { "The chat has ended" in texts(feed) }
        assertTrue(runCatching { agent.reply(id, "still there?") }.isFailure)
    }

    @Test
    fun messageTheServiceRefusesIsReportedAndNotListed() {
        val chat = openChat()
        send(chat, "anyone?")
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "The message was not sent" }
        assertFalse(texts(chat.findViewById(R.id.chat_message_feed)).any { "anyone?" in it })
        assertEquals("anyone?", chat.findViewById<EditText>(R.id.salesforce_message_input).text.toString())
    }
}
