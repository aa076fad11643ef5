package com.fentafen.athome

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.chat.ui.ImageSourceAdapter
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.internal.client.ChatClient
import com.salesforce.android.chat.core.internal.service.ChatService
import com.salesforce.android.chat.core.internal.service.ChatServiceConnection
import com.salesforce.android.chat.ui.internal.chatfeed.ChatFeedActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
    /**
     * A new service for each test, made in setUp and closed in tearDown.
     */
    private lateinit var agent: LiveAgentService

    @Before
    fun setUp() {
        agent = LiveAgentService()
        // Set before openChat starts anything and cleared in tearDown.
        System.setProperty(ChatClient.SERVER_URL_PROPERTY, agent.url)
        // Robolectric binds no service itself: the chat service answers the app's bind as the system would.
        val app = RuntimeEnvironment.getApplication()
        // The service is created through Robolectric, and the binder its onBind returns is
        // registered for ChatService's component, so the app's bind to that component gets this
        // instance.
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
        // start follows every activity the launch starts and returns the last one; the cast
        // assumes that is still MainActivity.
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.startSalesforceChat()
        // the service says whether the interstitial page comes first (not here)
        await("the chat screen's start") { shadowOf(main).peekNextStartedActivity() != null }
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ChatFeedActivity::class.java.name, intent.component!!.className)
        val chat = Robolectric.buildActivity(ChatFeedActivity::class.java, intent).setup().get()
        val queue = chat.findViewById<TextView>(R.id.chat_queue_status)
        // Both the text and the visibility must match, so the wait ends only once the status is
        // shown with the first position.
        await("the queue position") { queue.text.toString() == "Position in queue: 1" && queue.visibility == View.VISIBLE }
        return chat
    }

    /**
     * Fills the input and clicks send; clearing the input is left to the chat screen, which the
     * refusal test relies on.
     */
    private fun send(chat: ChatFeedActivity, text: String) {
        chat.findViewById<EditText>(R.id.salesforce_message_input).setText(text)
        chat.findViewById<View>(R.id.chat_send_button).performClick()
    }

    @Test
    fun chatOpenedFromTheAppQueuesExchangesMessagesAndEndsThroughTheEndDialog() {
        val chat = openChat()
        // The !! fails the test at once if accept returns null.
        val id = agent.accept("Ann")!!
        val feed = chat.findViewById<ViewGroup>(R.id.chat_message_feed)
        await("the agent") { "Ann joined the chat" in texts(feed) }
        // Once the agent has joined, the queue status is hidden.
        assertEquals(View.GONE, chat.findViewById<View>(R.id.chat_queue_status).visibility)
        send(chat, "Where is my refund?")
        // The whole list is compared, so a message sent twice would not match.
        await("the message at the service") { agent.visitorMessages(id) == listOf("Where is my refund?") }
        agent.reply(id, "Let me check.")
        await("the agent's reply in the feed") { "Let me check." in texts(feed) }
        // The visitor's own message is listed with the "You: " prefix.
        assertTrue("You: Where is my refund?" in texts(feed))

        // The home button opens the end-chat confirmation; the test then takes the latest dialog
        // shown.
        shadowOf(chat).clickMenuItem(android.R.id.home)
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the end") { "The chat has ended" in texts(feed) }
        // After the end, replying on the same chat id throws at the service, which runCatching
        // turns into a failure result.
        assertTrue(runCatching { agent.reply(id, "still there?") }.isFailure)
    }

    @Test
    fun messageTheServiceRefusesIsReportedAndNotListed() {
        // Unlike the other tests, no agent accepts this chat.
        val chat = openChat()
        send(chat, "anyone?")
        await("the refusal") { ShadowToast.getTextOfLatestToast() == "The message was not sent" }
        // Matching by substring rules out the text both bare and with the "You: " prefix.
        assertFalse(texts(chat.findViewById(R.id.chat_message_feed)).any { "anyone?" in it })
        // The refused text stays in the input.
        assertEquals("anyone?", chat.findViewById<EditText>(R.id.salesforce_message_input).text.toString())
    }

    @Test
    fun imageChosenInTheAttachmentDialogReachesTheAgent() {
        val chat = openChat()
        val id = agent.accept("Ann")!!
        await("the agent") { "Ann joined the chat" in texts(chat.findViewById(R.id.chat_message_feed)) }
        // a gallery app to pick from, and the image it gives
        val gallery = ComponentName("gallery.app", "gallery.app.Pick")
        shadowOf(chat.packageManager).addActivityIfNotPresent(gallery)
        val picks = IntentFilter(Intent.ACTION_PICK).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("image/*") }
        shadowOf(chat.packageManager).addIntentFilterForActivity(gallery, picks)
        // These bytes go into a MediaStore entry marked image/jpeg and are compared byte for byte
        // with what the service receives.
        val bytes = byteArrayOf(-1, -40, -1, -32, 1, 2, 3)
        val image = chat.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg") })!!
        chat.contentResolver.openOutputStream(image)!!.use { it.write(bytes) }

        chat.findViewById<View>(R.id.chat_attach_button).performClick()
        // The Gallery entry's enum ordinal is used as its list position, so the dialog's rows must
        // follow the enum's order.
        shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).clickOnItem(ImageSourceAdapter.ImageSource.Gallery.ordinal)
        val asked = shadowOf(chat).lastRequestedPermission
        // No permission dialog is shown here; the request is granted by calling the activity's
        // callback with its own code and permissions.
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Started-for-result intents are taken until the pick; others are dropped, and if none is
        // a pick, first throws once the queue is empty.
        val pick = generateSequence { shadowOf(chat).nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_PICK }
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))

        // singleOrNull stays null until exactly one file has arrived for the chat.
        val sent = await("the image at the service") { agent.visitorFiles(id).singleOrNull() }
        assertEquals("image/jpeg", sent.type)
        assertArrayEquals(bytes, sent.data)
        await("the image in the feed") { "You sent an image" in texts(chat.findViewById(R.id.chat_message_feed)) }
    }
}
