package com.normerel.sdk

import android.os.Looper
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CoBrowseSessionTest {
    private lateinit var standIn: CoBrowseStandIn
    private val events = CopyOnWriteArrayList<String>()
    private val results = CopyOnWriteArrayList<String>()
    private val agents = mutableListOf<Socket>()

    private val listener = object : SessionEventListener {
        override fun onConnectionStateChanged(newState: NormeRel.ConnectionState) { events += "state:" + newState.javaClass.simpleName }
        override fun onParticipantJoined(participant: Participant) { events += "joined:" + participant.identity.name }
        override fun onParticipantLeft(participant: Participant) { events += "left:" + participant.identity.name }
    }

    private val completion = object : CompletionHandler {
        override fun onSuccess() { results += "ok" }
        override fun onFailure(error: CompletionError) { results += error.javaClass.simpleName + ":" + error.message }
    }

    @Before
    fun setUp() {
        standIn = CoBrowseStandIn().start()
        System.setProperty("normerel.sdk.url", standIn.restUrl())
        NormeRel.init(RuntimeEnvironment.getApplication(), NormeRel.Configuration("org-key"))
        NormeRel.registerEventListener(listener)
    }

    @After
    fun tearDown() {
        agents.forEach { it.off(); it.close() }
        NormeRel.disconnect()
        await { NormeRel.connectionState() is NormeRel.ConnectionState.Disconnected }
        standIn.stop()
        System.clearProperty("normerel.sdk.url")
    }

    private fun await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events=$events results=$results" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A second participant (the agent), speaking the channel protocol with the plain client. */
    private fun agent(code: String, name: String): Pair<Socket, () -> String> {
        var cid = ""
        val socket = IO.socket("${standIn.liveUrl()}/$code", IO.Options().apply { forceNew = true; transports = arrayOf("websocket") })
        socket.on("ready") {
            socket.emit("child-connect", JSONObject().put("user", JSONObject().put("name", name)), JSONObject(), Ack { a ->
                cid = (a[0] as JSONObject).optJSONObject("identity")?.optJSONObject("connection_info")?.optString("id") ?: ""
            })
        }
        socket.connect()
        agents += socket
        await { cid.isNotEmpty() }
        return socket to { cid }
    }

    @Test
    fun sessionStartedWithCodeConnectsAndShowsParticipants() {
        standIn.openRoom("room-a", "123456", false)
        agent("room-a", "Agent")
        NormeRel.connect("room-a", "Client", completion)
        await { results.isNotEmpty() }
        assertEquals(listOf("ok"), results)
        assertEquals(NormeRel.ConnectionState.Connected, NormeRel.connectionState())
        await { "joined:Agent" in events }
        assertTrue(NormeRel.participants().map { it.identity.name }.containsAll(listOf("Agent", "Client")))
    }
}
