/*
 * Runs the chat service's visitor side under Robolectric against a LiveAgentService that plays the
 * agent. Each Visitor binds its own ChatService, starts a chat and records every
 * ChatSessionListener call. A QueueWaitPresenter turns the UI client's events into the queue line.
 * Tests drive the agent through the service (accept, reply, end) and wait with until, which idles
 * the main looper between polls. setUp points ChatClient at the service's URL before any Visitor
 * is built, and tearDown unbinds every visitor before closing the service.
 */
package com.salesforce.android.chat.core.internal.service

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import app.chat.ChatUiClient
import app.chat.model.ChatState
import app.chat.queue.QueueWaitPresenter
import app.chat.style.QueueStyle
import app.chat.ui.EndSessionDialog
import app.chat.ui.QueueView
import app.util.ActivityTracker
import com.salesforce.android.chat.core.ChatConfiguration
import com.salesforce.android.chat.core.events.ChatSessionListener
import com.salesforce.android.chat.core.internal.client.ChatClient
import com.salesforce.android.chat.core.model.AgentInformation
import com.salesforce.android.chat.core.model.ChatMessage
import com.salesforce.android.chat.core.model.ChatSessionState
import com.salesforce.android.service.common.utilities.async.Async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.chat.LiveAgentService
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class LiveChatTest {
    private lateinit var agent: LiveAgentService
    private lateinit var activity: Activity
    /**
     * Each Visitor adds itself here when built, so tearDown can unbind its service.
     */
    private val visitors = mutableListOf<Visitor>()

    /** One visitor's chat: the chat service and its manager, the UI client and the queue presenter. */
    private inner class Visitor(style: QueueStyle = QueueStyle.Position) {
        val intent: Intent = ChatConfigurationIntents().putConfiguration(Intent(), ChatConfiguration())
        val service: ChatService = Robolectric.buildService(ChatService::class.java).create().get()
        // The manager is reached by binding with an intent that carries a default
        // ChatConfiguration.
        val manager: ChatSessionManager = (service.onBind(intent) as ServiceBinder).service
        // One entry per listener call: the method name and its first argument, or null when there
        // is none.
        val events = mutableListOf<Pair<String, Any?>>()
        val ui = ChatUiClient()
        // The ActivityTracker is told the test activity has resumed before the presenter gets it.
        val presenter = QueueWaitPresenter(ui, ActivityTracker().apply { onActivityResumed(activity) }, style, 1, 10)

        init {
            // A dynamic proxy implements every ChatSessionListener method by logging the call and
            // returning null.
            val feed = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ChatSessionListener::class.java)) { _, method, args ->
                events.add(method.name to args?.firstOrNull())
                null
            } as ChatSessionListener
            manager.setListener(ui.sessionListener(feed))
            // The listener is set before startChat, so the chat's first events are recorded.
            manager.startChat()
            visitors.add(this)
        }

        // Reads the presenter's private queueView by reflection. Null means no queue view is
        // shown.
        fun queueLine(): String? = QueueWaitPresenter::class.java.getDeclaredField("queueView")
            .apply { isAccessible = true }.get(presenter).let { (it as QueueView?)?.message }

        // True if any recorded call has this name and its first argument passes value. By default
        // any argument matches.
        fun saw(name: String, value: (Any?) -> Boolean = { true }) = events.any { it.first == name && value(it.second) }

        fun send(text: String): Async<Void> = manager.sendMessage(0, text)
    }

    /**
     * Polls up to 10 s, idling the main looper and sleeping 20 ms between checks. On timeout it
     * fails, naming what.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns "done" on success or the error's message on failure, waiting through until for
     * either.
     */
    private fun outcome(async: Async<Void>): String {
        var result: String? = null
        async.onComplete { result = "done" }.onError { _, e -> result = e.message }
        until("the request's outcome") { result != null }
        return result!!
    }

    @Before
    fun setUp() {
        agent = LiveAgentService()
        // Set before any Visitor is built; tearDown clears it.
        System.setProperty(ChatClient.SERVER_URL_PROPERTY, agent.url)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        visitors.forEach { it.service.onUnbind(it.intent) }
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty(ChatClient.SERVER_URL_PROPERTY)
        agent.close()
    }

    @Test
    fun queueViewShowsThePositionTheServiceGivesUntilAnAgentJoins() {
        val first = Visitor()
        until("the first request to queue") { agent.waiting().size == 1 }
        val second = Visitor()
        // one at a time, so the service queues them in this order
        until("the second request to queue") { agent.waiting().size == 2 }
        // The third visitor uses the wait-time style, so its position shows only as the listener
        // argument 3, never in the queue line.
        val byWaitTime = Visitor(QueueStyle.EstimatedWaitTime)
        until("the second visitor's position") { second.queueLine() == "Position in queue: 2" }
        until("the first visitor's position") { first.queueLine() == "Position in queue: 1" }
        until("the third visitor's position") { byWaitTime.saw("onQueuePositionUpdate") { it == 3 } }
        assertNull("the wait-time style shows no position", byWaitTime.queueLine())

        // accept takes the head of the queue, here the first visitor, and returns its id.
        assertEquals(agent.waiting().first(), agent.accept("Ann"))
        until("the queue to move up") { second.queueLine() == "Position in queue: 1" }
        until("the first visitor's agent") { first.saw("onAgentJoined") { (it as AgentInformation).name == "Ann" } }
        assertEquals(ChatState.Connected, first.presenter.getChatState())
        assertNull(first.queueLine())
        // Once connected the presenter no longer listens to queue updates.
        first.ui.eventSource().queuePositionChanged(5)
        assertNull(first.queueLine())
    }

    @Test
    fun messagesGoBothWaysOnlyOnceAnAgentJoined() {
        val visitor = Visitor()
        until("the visitor's position") { visitor.saw("onQueuePositionUpdate") }
        // Before an agent joins, a send fails with a message containing 409.
        assertTrue(outcome(visitor.send("anyone?")).contains("409"))

        val id = agent.accept("Ann")!!
        until("the agent") { visitor.saw("onSessionStateChange") { it == ChatSessionState.Connected } }
        assertEquals("done", outcome(visitor.send("Where is my refund?")))
        // Only the message sent after connecting reached the agent; the refused one did not.
        assertEquals(listOf("Where is my refund?"), agent.visitorMessages(id))

        agent.reply(id, "Let me check.")
        until("the agent's reply") { visitor.saw("onChatMessageReceived") { (it as ChatMessage).text == "Let me check." } }
    }

    @Test
    fun endDialogEndsTheChatOnlyWhenConfirmed() {
        val visitor = Visitor()
        until("the request to queue") { agent.waiting().size == 1 }
        // Confirming the dialog runs this action, which unbinds the service and so ends the chat.
        val dialog = EndSessionDialog().apply { setEndSessionAction { visitor.service.onUnbind(visitor.intent) } }

        // The negative button dismisses without ending, so the visitor stays queued.
        dialog.show(activity)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, agent.waiting().size)

        // The positive button confirms, so the action runs.
        dialog.show(activity)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the end") { visitor.saw("onSessionStateChange") { it == ChatSessionState.Disconnected } }
        // The state passed through Ending on its way to Disconnected.
        assertTrue(visitor.saw("onSessionStateChange") { it == ChatSessionState.Ending })
        assertEquals(emptyList<String>(), agent.waiting())
        assertEquals(ChatState.Disconnected, visitor.presenter.getChatState())
    }

    @Test
    fun agentEndingTheChatReportsTheEndAndStopsMessages() {
        val visitor = Visitor()
        until("the request to queue") { agent.waiting().size == 1 }
        val id = agent.accept("Ann")!!
        until("the agent") { visitor.saw("onAgentJoined") }

        agent.end(id)
        until("the end") { visitor.saw("onSessionStateChange") { it == ChatSessionState.Disconnected } }
        // A send after the end still finishes one way or another. The next line checks that the
        // agent received nothing.
        assertTrue(outcome(visitor.send("hello?")).isNotEmpty())
        assertEquals(emptyList<String>(), agent.visitorMessages(id))
    }
}
