/*
 * Drives the co-browse SDK end to end under Robolectric. Each test opens a room on a
 * CoBrowseStandIn server, joins it from the SDK through NormeRel and, where needed, from a second
 * Socket.IO participant (Agent), then checks what the SDK reports. The listener and the completion
 * handler append short tags to the shared events and results lists. They also keep the last
 * decision handler, started feature and captcha challenge for the helpers and tests to read back.
 * Because answers arrive asynchronously, every check goes through await, which idles the main
 * looper between polls. setUp sets the normerel.sdk.url property to the server's REST URL before
 * calling NormeRel.init, and tearDown clears it.
 */
package com.normerel.sdk

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.normerel.sdk.util.ComponentFactory
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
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
import server.cobrowse.CoBrowseStandIn
import java.util.concurrent.CopyOnWriteArrayList

/** The co-browse SDK through its public entry NormeRel, against the local stand-in of the service. */
@RunWith(RobolectricTestRunner::class)
class CoBrowseSessionTest {
    /**
     * Started fresh in setUp for each test. The last test stops it early, and tearDown's
     * runCatching absorbs any failure of a second stop.
     */
    private lateinit var standIn: CoBrowseStandIn
    /**
     * Tags such as "state:Connected", "joined:Agent" or "request:LASER_POINTER". It is
     * copy-on-write because callbacks may arrive on other threads while await reads the list on
     * the test thread.
     */
    private val events = CopyOnWriteArrayList<String>()
    /**
     * Outcomes of connect attempts: "ok" on success, otherwise the CompletionError's simple class
     * name, e.g. "HttpError". With knocking, one attempt adds two entries.
     */
    private val results = CopyOnWriteArrayList<String>()
    /**
     * Sockets of every Agent made through agent(), so tearDown can drop their listeners and close
     * them.
     */
    private val agents = mutableListOf<Socket>()
    /**
     * Handler from the latest onFeatureRequest. requestFeature resets it to null and waits for it;
     * tests then call it with true to grant or false to refuse.
     */
    private var decision: ((Boolean) -> Unit)? = null
    /**
     * Feature from the latest onFeatureStarted, handed back to NormeRel.stopFeature.
     */
    private var started: Feature? = null
    /**
     * Any failure other than RequestedCaptcha sets this back to null, so it only holds a challenge
     * right after a captcha request.
     */
    private var captcha: CompletionError.RequestedCaptcha.Challenge? = null

    /**
     * Records each SDK callback as a "kind:value" tag: participants by identity name, features by
     * entitlement.
     */
    private val listener = object : SessionEventListener {
        override fun onConnectionStateChanged(newState: NormeRel.ConnectionState) { events += "state:" + newState.javaClass.simpleName }
        override fun onParticipantJoined(participant: Participant) { events += "joined:" + participant.identity.name }
        override fun onParticipantLeft(participant: Participant) { events += "left:" + participant.identity.name }
        override fun onFeatureRequest(feature: Feature, decisionHandler: (Boolean) -> Unit) { events += "request:" + feature.entitlement; decision = decisionHandler }
        override fun onFeatureRequestRejected(entitlement: Entitlement) { events += "rejected:$entitlement" }
        override fun onFeatureStarted(feature: Feature) { events += "started:" + feature.entitlement; started = feature }
        override fun onFeatureStopped(feature: Feature) { events += "stopped:" + feature.entitlement }
    }

    /**
     * Adds one result per callback. WaitingForKnock arrives here as a failure before the final
     * outcome.
     */
    private val completion = object : CompletionHandler {
        override fun onSuccess() { results += "ok" }
        override fun onFailure(error: CompletionError) {
            captcha = (error as? CompletionError.RequestedCaptcha)?.challenge
            results += error.javaClass.simpleName
        }
    }

    @Before
    fun setUp() {
        standIn = CoBrowseStandIn().start()
        System.setProperty("normerel.sdk.url", standIn.restUrl())
        NormeRel.init(RuntimeEnvironment.getApplication(), NormeRel.Configuration("org-key"))
        NormeRel.registerEventListener(listener)
        // Registered before any test body runs, so every activity a test builds reports its
        // lifecycle to the SDK.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(NormeRel.activityLifecycleCallback())
    }

    @After
    fun tearDown() {
        // Agents are closed before the SDK disconnects; off() first removes their listeners.
        agents.forEach { it.off(); it.close() }
        NormeRel.disconnect()
        // Blocks until the SDK reports Disconnected, failing after await's timeout, and only then
        // stops the server.
        await { NormeRel.connectionState() is NormeRel.ConnectionState.Disconnected }
        runCatching { standIn.stop() }
        System.clearProperty("normerel.sdk.url")
    }

    /**
     * Polls condition, idles the main looper and sleeps 20 ms, repeating up to timeoutMs (15 s by
     * default). On timeout check throws IllegalStateException with both lists in the message.
     */
    private fun await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events=$events results=$results" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Registers the socket for cleanup, then blocks until the child-connect ack has given a
     * connection id. An ack without one leaves cid empty and the wait runs to its timeout.
     */
    private fun agent(code: String, name: String): Agent = Agent(standIn, code, name).also {
        agents += it.socket
        await { it.cid.isNotEmpty() }
    }

    /**
     * Connects as "Client" and returns this attempt's results. A lone WaitingForKnock does not end
     * the wait, so a knock returns only after the final outcome, e.g. ["WaitingForKnock", "ok"].
     */
    private fun connect(code: String): List<String> {
        results.clear()
        NormeRel.connect(code, "Client", completion)
        await { results.isNotEmpty() && results.last() != "WaitingForKnock" }
        return results.toList()
    }

    /**
     * Makes the agent ask the client for a privilege. It writes a "req-<privilege>" entry with
     * status "requested" on the permissions channel, naming itself as requestor and the client's
     * local id as grantor. It waits for the decision handler and returns the client's id, which
     * later direct messages are addressed to.
     */
    private fun requestFeature(agent: Agent, privilege: String): String {
        decision = null
        val me = NormeRel.localParticipant().id
        agent.set("permissions", JSONObject().put("req-$privilege", JSONObject().put("status", "requested")
            .put("requestor_cid", agent.cid).put("grantor_cid", me).put("privilege", privilege)))
        await { decision != null }
        return me
    }

    /**
     * Builds a resumed Activity holding an empty FrameLayout, then idles the looper so layout has
     * run before pointers are counted.
     */
    private fun screen(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Counts ImageView children directly under the decor view, which the pointer test takes as the
     * pointers drawn.
     */
    private fun pointers(activity: Activity): Int {
        val decor = activity.window.decorView as FrameLayout
        return (0 until decor.childCount).count { decor.getChildAt(it) is ImageView }
    }

    @Test
    fun sessionStartedWithCodeConnectsShowsParticipantsAndDisconnectEndsIt() {
        val room = standIn.openRoom("room-a", "123456", false)
        val agent = agent("room-a", "Agent")
        assertEquals(listOf("ok"), connect("room-a"))
        assertEquals(NormeRel.ConnectionState.Connected, NormeRel.connectionState())
        await { "joined:Agent" in events }
        assertEquals(setOf("Agent", "Client"), NormeRel.participants().map { it.identity.name }.toSet())

        // Dropping the agent's socket, without any leave message, is enough for the SDK to report
        // the agent as left.
        agent.socket.disconnect()
        await { "left:Agent" in events }
        assertEquals(listOf("Client"), NormeRel.participants().map { it.identity.name })

        NormeRel.disconnect()
        // Waits on the server's member list rather than the SDK state, so the client has really
        // left the room before the reason is checked.
        await { room.memberIds().isEmpty() }
        val state = NormeRel.connectionState() as NormeRel.ConnectionState.Disconnected
        assertEquals(NormeRel.ConnectionState.Disconnected.Reason.LeftCall, state.reason)
    }

    @Test
    fun pinLooksUpTheSessionWhileWrongPinsAndCodesAreRefused() {
        standIn.openRoom("room-b", "654321", false)
        assertEquals(listOf("HttpError"), connect("111111"))
        assertEquals(listOf("InternalError"), connect("no-such-room"))
        assertEquals(0, standIn.room("room-b").memberIds().size)
        assertEquals(listOf("ok"), connect("654321"))
        assertEquals(NormeRel.ConnectionState.Connected, NormeRel.connectionState())
        assertTrue(standIn.room("room-b").started)
    }

    @Test
    fun pinGuardedByChallengeConnectsOnlyWithTheRightAnswer() {
        standIn.openRoom("room-q", "987654", false).captcha = true
        assertEquals(listOf("RequestedCaptcha"), connect("987654"))
        // solve reports through the same completion handler, so results is cleared to hold only
        // its outcome.
        results.clear()
        captcha!!.solve("0")
        await { results.isNotEmpty() }
        assertEquals(listOf("HttpError"), results)

        // After the wrong answer, a new connect yields a new RequestedCaptcha. That one is
        // answered with the server's answer for its id.
        assertEquals(listOf("RequestedCaptcha"), connect("987654"))
        results.clear()
        captcha!!.solve(standIn.answerOf(captcha!!.id))
        await { results.isNotEmpty() }
        assertEquals(listOf("ok"), results)
    }

    @Test
    fun knockingWaitsForTheHostWhoCanRefuseOrAdmit() {
        val room = standIn.openRoom("room-k", "222333", true)
        agent("room-k", "Host")
        // Calls NormeRel.connect directly, since connect() would block past WaitingForKnock while
        // the host still has to answer.
        NormeRel.connect("room-k", "Client", completion)
        await { room.waiting.size == 1 }
        standIn.refuse(room, room.waiting.keys.first())
        // Two results: WaitingForKnock while queued, then the host's answer.
        await { results.size == 2 }
        assertEquals(listOf("WaitingForKnock", "KnockDenied"), results)
        // After the refusal only the host is a member.
        assertEquals(1, room.memberIds().size)

        results.clear()
        NormeRel.connect("room-k", "Client", completion)
        await { room.waiting.size == 1 }
        standIn.admit(room, room.waiting.keys.first())
        await { results.size == 2 }
        assertEquals(listOf("WaitingForKnock", "ok"), results)
        await { NormeRel.participants().size == 2 }
    }

    @Test
    fun pointerShowsOnlyAfterGrantAndGoesAwayWhenRevoked() {
        standIn.openRoom("room-p", "444555", false)
        val activity = screen()
        val agent = agent("room-p", "Agent")
        connect("room-p")

        // The first request is refused: the SDK reports the rejection and starts no feature.
        requestFeature(agent, "laserpointer")
        decision!!(false)
        await { "rejected:LASER_POINTER" in events }
        assertTrue(NormeRel.activeFeatures().isEmpty())

        val me = requestFeature(agent, "laserpointer")
        decision!!(true)
        await { "started:LASER_POINTER" in events }
        assertEquals(listOf(Entitlement.LASER_POINTER), NormeRel.activeFeatures().map { it.entitlement })
        // A direct "lp" message with coordinates, addressed to the client's id, should make the
        // SDK add one pointer view to the decor.
        agent.dm("lp", me, JSONObject().put("coords", JSONObject().put("x", 120).put("y", 240)))
        await { pointers(activity) == 1 }

        // Stopping the feature from the client side must also remove the pointer view.
        NormeRel.stopFeature(started!!)
        await { "stopped:LASER_POINTER" in events }
        await { pointers(activity) == 0 }
        assertTrue(NormeRel.activeFeatures().isEmpty())
    }

    @Test
    fun remoteControlKeysTypeIntoTheFocusedFieldOnceGranted() {
        standIn.openRoom("room-r", "666777", false)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val field = EditText(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(field) })
        // Gives the field focus and reports window focus to the activity, since the agent's keys
        // are expected in the focused field.
        field.requestFocus()
        controller.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        val agent = agent("room-r", "Agent")
        connect("room-r")
        val me = requestFeature(agent, "remotecontrol")
        decision!!(true)
        await { "started:REMOTE_CONTROL" in events }
        // One full press of "a" (key code 65) as keydown and keyup "rc" messages is expected to
        // type exactly one character.
        agent.dm("rc", me, JSONObject().put("ev", "keydown").put("k", "a").put("kc", 65))
        agent.dm("rc", me, JSONObject().put("ev", "keyup").put("k", "a").put("kc", 65))
        await { field.text.toString() == "a" }
    }

    @Test
    fun confidentialViewIsMaskedInCapturedFramesWhileConnected() {
        standIn.openRoom("room-c", "888999", false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val secret = TextView(activity)
        // The secret view is 200x100 with margins 30 and 40.
        activity.setContentView(FrameLayout(activity).apply { addView(secret, FrameLayout.LayoutParams(200, 100).apply { leftMargin = 30; topMargin = 40 }) })
        shadowOf(Looper.getMainLooper()).idle()
        connect("room-c")

        // Reads NormeRel's private singleton and its ComponentFactory by reflection to reach the
        // frame drawer.
        val components = NormeRel::class.java.getDeclaredField("instance").apply { isAccessible = true }.get(null)
            .let { NormeRel::class.java.getDeclaredField("components").apply { isAccessible = true }.get(it) as ComponentFactory }
        val drawer = components.viewRootDrawer
        val root = drawer.viewRootExtractor.getRootViews().first { it.view == activity.window.decorView }
        // Renders one frame of the activity's root and returns the rectangles the drawer marked
        // confidential. The list is cleared first so only that frame counts.
        fun masked(): List<Rect> = runBlocking {
            root.confidentialBounds.clear()
            drawer.renderFramePreDraw(root)
            root.confidentialBounds.toList()
        }

        NormeRel.setConfidential(secret)
        // The expected mask is the view's screen position shifted into window-frame coordinates.
        // For example, a view at (30, 40) in a frame starting at (0, 0) gives Rect(30, 40, 230,
        // 140).
        val at = IntArray(2).also { secret.getLocationOnScreen(it) }
        val x = at[0] - root.winFrame.left
        val y = at[1] - root.winFrame.top
        assertEquals(listOf(Rect(x, y, x + 200, y + 100)), masked())
        NormeRel.unsetConfidential(secret)
        assertTrue(masked().isEmpty())
    }

    @Test
    fun endedOrKickedSessionEndsTheCallWhileALostServerReconnects() {
        val ended = standIn.openRoom("room-e", "121212", false)
        val host = agent("room-e", "Host")
        connect("room-e")
        // The host sends "end" on the commands channel. The SDK then disconnects with CallEnded,
        // and the room is marked ended.
        host.command("commands", "end")
        await { (NormeRel.connectionState() as? NormeRel.ConnectionState.Disconnected)?.reason == NormeRel.ConnectionState.Disconnected.Reason.CallEnded }
        assertTrue(ended.ended)

        val kicked = standIn.openRoom("room-x", "131313", false)
        assertEquals(listOf("ok"), connect("room-x"))
        // Kicking the client, the room's only member, also ends the call with CallEnded.
        standIn.kick(kicked, kicked.memberIds().single())
        await { (NormeRel.connectionState() as? NormeRel.ConnectionState.Disconnected)?.reason == NormeRel.ConnectionState.Disconnected.Reason.CallEnded }

        standIn.openRoom("room-l", "141414", false)
        assertEquals(listOf("ok"), connect("room-l"))
        // Losing the server mid-session leaves the SDK Reconnecting rather than Disconnected.
        standIn.stop()
        await { NormeRel.connectionState() == NormeRel.ConnectionState.Reconnecting }
    }
}

/**
 * A second participant (the agent) in the room [code] of [standIn], speaking the channel protocol with the plain
 * Socket.IO client; [cid] is its connection id once the stand-in has given one.
 */
internal class Agent(standIn: CoBrowseStandIn, code: String, name: String) {
    @Volatile
    var cid = ""
        private set
    /**
     * forceNew gives each Agent its own connection rather than a shared manager, and the transport
     * is websocket only.
     */
    val socket: Socket = IO.socket("${standIn.liveUrl()}/$code", IO.Options().apply { forceNew = true; transports = arrayOf("websocket") })

    init {
        // Joins only once the server sends ready. child-connect carries the display name, and its
        // ack carries the connection id.
        socket.on("ready") {
            socket.emit("child-connect", JSONObject().put("user", JSONObject().put("name", name)), JSONObject(), Ack { a ->
                cid = (a[0] as JSONObject).optJSONObject("identity")?.optJSONObject("connection_info")?.optString("id") ?: ""
            })
        }
        // Connects only after the ready handler is in place.
        socket.connect()
    }

    /**
     * Sets values on a channel, with an empty options object and an ack that ignores the reply.
     */
    fun set(channel: String, values: JSONObject) = socket.emit("request-set", arrayOf<Any>(channel, values, JSONObject()), Ack { })
    /**
     * Direct message on a channel to one connection id, sent without an ack.
     */
    fun dm(channel: String, to: String, data: JSONObject) = socket.emit("dm", channel, JSONObject().put("to", to).put("data", data))
    /**
     * Sends a named command on a channel, with an empty third argument.
     */
    fun command(channel: String, name: String) = socket.emit("command", arrayOf<Any>(channel, name, ""), Ack { })
}
