package com.normerel.sdk

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.fentafen.athome.MainActivity
import com.fentafen.athome.await
import com.fentafen.athome.find
import com.fentafen.athome.online
import com.fentafen.athome.start
import com.launchdarkly.sdk.android.LDClient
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.cobrowse.CoBrowseStandIn
import server.flags.FlagService
import java.util.concurrent.CopyOnWriteArrayList

/** A co-browse session started from the app's help page with a code, against the service's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AppCoBrowseTest {
    private lateinit var standIn: CoBrowseStandIn
    private val flagService = FlagService()
    private val sockets = mutableListOf<Socket>()
    private val started = CopyOnWriteArrayList<Entitlement>()
    private val featureListener = object : SessionEventListener {
        override fun onFeatureStarted(feature: Feature) { started += feature.entitlement }
        override fun onFeatureRequest(feature: Feature, decisionHandler: (Boolean) -> Unit) = Unit // the app's listener asks
    }

    @Before
    fun setUp() {
        standIn = CoBrowseStandIn().start()
        System.setProperty("normerel.sdk.url", standIn.restUrl())
        System.setProperty(LDClient.FLAGS_URL_PROPERTY, flagService.url)
        flagService.flags(LDClient.get().mobileKey!!)["cobrowseAndroid"] = "Cobrowse-SDK"
    }

    @After
    fun tearDown() {
        sockets.forEach { it.off(); it.close() }
        runCatching { standIn.stop() }
        System.clearProperty("normerel.sdk.url")
        System.clearProperty(LDClient.FLAGS_URL_PROPERTY)
        flagService.close()
    }

    /** The agent in the room [code], once the stand-in has given it its connection id. */
    private fun agent(code: String, name: String): Agent {
        val agent = Agent(standIn, code, name)
        sockets += agent.socket
        await("the agent") { agent.cid.isNotEmpty() }
        return agent
    }

    /** Opens the main screen, whose help page asks for a co-browse session. */
    private fun askFromTheHelpPage(): MainActivity {
        online(RuntimeEnvironment.getApplication()) // or the app's connection dialog covers the screen
        // the notification opt-in was answered at an earlier launch: the main page is what the help covers
        RuntimeEnvironment.getApplication().getSharedPreferences("skippedNotificationScreen", 0).edit().putBoolean("is_skipped", true).commit()
        val main = start(MainActivity::class.java.name, null) as MainActivity
        main.showHelpCenter()
        shadowOf(Looper.getMainLooper()).idle()
        val helpPage = main.helpCenterFragment!!.requireView().find<WebView>()!!
        val bridge = shadowOf(helpPage).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("initiateCobrowse", String::class.java).apply { isAccessible = true }.invoke(bridge, "true")
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The help page asks for a session and the customer enters [code]. */
    private fun enterCodeFromTheHelpPage(code: String): MainActivity {
        val main = askFromTheHelpPage()
        val codeDialog = ShadowDialog.getLatestDialog() as AlertDialog
        codeDialog.window!!.decorView.find<EditText>()!!.setText(code)
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return main
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sessionStartedFromTheHelpPageWithACodeSharesTheScreenWithTheWebViewMaskedShowsTheAgentAndPointerAndEndsWithTheChat() {
        val room = standIn.openRoom("room-a", "123456", false)
        val agent = agent("room-a", "Agent")
        val main = enterCodeFromTheHelpPage("123456")
        await("the session") { NormeRel.connectionState() == NormeRel.ConnectionState.Connected }
        assertTrue(room.started)
        await("the agent shown") { ShadowToast.showedToast("Agent joined the screen sharing session") }
        // closing the help gives back the main page it covered
        main.closeHelp()

        // The agent's side receives the app's screen, the main WebView masked in it: covered with one colour.
        // Robolectric's WebView draws no page and takes no size from its layout (its provider drops the frame):
        // it is given its place, and a shaded background stands for the page.
        val web = main.homeFragment.requireView().findViewById<WebView>(com.fentafen.AtHome.R.id.webview)
        web.right = (web.parent as View).width
        web.bottom = (web.parent as View).height
        web.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.BLACK, Color.WHITE))
        val me = NormeRel.localParticipant().id
        val at = IntArray(2).also { web.getLocationInWindow(it) }
        val frame = await("the masked web view in the agent's frames") {
            room.frames[me]?.takeIf { f ->
                val page = (at[1] until at[1] + web.height).flatMap { y -> (at[0] until at[0] + web.width).map { x -> f.luma(x, y) } }
                page.distinct().size == 1 && (0 until at[1]).any { y -> f.luma(0, y) != page[0] }
            }
        }
        assertEquals(main.window.decorView.height, frame.height)

        // The agent asks for the pointer; the SDK's dialog asks the customer, and the pointer shows.
        NormeRel.registerEventListener(featureListener)
        agent.set("permissions", JSONObject().put("req-laserpointer", JSONObject().put("status", "requested")
            .put("requestor_cid", agent.cid).put("grantor_cid", me).put("privilege", "laserpointer")))
        await("the pointer request") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("the pointer started") { Entitlement.LASER_POINTER in started }
        agent.dm("lp", me, JSONObject().put("coords", JSONObject().put("x", 120).put("y", 240)))
        val decor = main.window.decorView as FrameLayout
        await("the pointer") { (0 until decor.childCount).any { decor.getChildAt(it) is ImageView } }

        // The chat page stopping the chat ends the session.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "stop-chat:")
        await("the end") { room.memberIds() == listOf(agent.cid) }
        assertEquals(NormeRel.ConnectionState.Disconnected.Reason.LeftCall, (NormeRel.connectionState() as NormeRel.ConnectionState.Disconnected).reason)
    }

    @Test
    fun wrongCodeIsReportedAndJoinsNoSession() {
        val room = standIn.openRoom("room-b", "654321", false)
        enterCodeFromTheHelpPage("111111")
        await("the failure") { ShadowToast.showedToast("The screen sharing session could not be started") }
        assertTrue(NormeRel.connectionState() is NormeRel.ConnectionState.Disconnected)
        assertTrue(room.memberIds().isEmpty())
    }

    @Test
    fun inTheWebModeTheHelpPagesRequestStartsNoNativeSession() {
        flagService.flags(LDClient.get().mobileKey!!).remove("cobrowseAndroid")
        askFromTheHelpPage()
        assertTrue(ShadowDialog.getShownDialogs().none { it.window!!.decorView.find<EditText>() != null }) // no code asked
        assertEquals(NormeRel.ConnectionState.Disconnected.Reason.CallNotStarted, (NormeRel.connectionState() as NormeRel.ConnectionState.Disconnected).reason)
    }
}
