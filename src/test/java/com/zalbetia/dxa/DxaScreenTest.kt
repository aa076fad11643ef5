package com.zalbetia.dxa

import android.app.Activity
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.zalbetia.dxa.builder.prod.DXA
import com.zalbetia.dxa.common.internal.logic.providers.AppContextProvider
import com.zalbetia.dxa.common.internal.logic.providers.LastActivityProvider
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.dxa.DxaCollectionService
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DxaScreenTest {
    class TaxesActivity : Activity() {
        lateinit var amount: TextView
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            amount = TextView(this).apply { text = "Refund 100" }
            setContentView(LinearLayout(this).apply { addView(amount) })
        }
    }

    private val server = DxaCollectionService()

    @After
    fun stop() = server.close()

    /** Runs the main looper with its clock, as a device would, until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun screensStartedThroughDxaAreRecordedMaskedAndUploaded() {
        FakeAndroidKeyStore.install()
        System.setProperty("dxa.collection.url", server.url)
        System.setProperty("dxa.video.url", server.url)
        val app = RuntimeEnvironment.getApplication()
        // A validated network, so that WorkManager's CONNECTED constraint is met.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The manifest's providers, started with the Application as Android starts them.
        AppContextProvider().attachInfo(app, ProviderInfo())
        LastActivityProvider().attachInfo(app, ProviderInfo())
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()

        val dxa = DXA.getInstance(app)
        dxa.initialize(DXAConfig(7L, 42L, manualTrackingEnabled = true))
        waitFor("the config request") { server.configRequests.isNotEmpty() }
        assertEquals("/i/7/42/app.session", server.configRequests.single())

        val activity = Robolectric.buildActivity(TaxesActivity::class.java).setup().get()
        dxa.mask(activity, listOf(activity.amount))
        dxa.startNewScreen("Taxes")
        waitFor("the masked view") { ScreenMaskedViewsDataSource.get("TaxesActivity") == listOf(activity.amount) }
        val screenDir = File(app.filesDir, "recordings").listFiles()!!.single()
        activity.window.decorView.viewTreeObserver.dispatchOnDraw()
        waitFor("a frame") { screenDir.list()!!.any { it.endsWith(".webp") } }
        val screenId = screenDir.name.substringBefore('-')
        assertEquals("$screenId-Taxes", screenDir.name)

        dxa.startNewScreen("Refund")
        waitFor("the uploads") { server.assets.isNotEmpty() && server.videos.isNotEmpty() }
        val asset = server.assets.single()
        assertEquals("42", asset.query["wid"])
        assertEquals("$screenId.json", asset.query["asset"])
        assertTrue(asset.body, asset.body.contains("\"sN\":\"Taxes\""))
        val video = server.videos.single()
        assertEquals(screenId, video.fields["videoName"])
        assertEquals(asset.query["sid"], video.fields["sid"])
        assertTrue(video.frames.keys.toString(), video.frames.isNotEmpty() && video.frames.all { it.key.endsWith(".webp") && it.value.isNotEmpty() })
        // Once uploaded, the screen's frames are deleted (msc_keepVideoData is false).
        waitFor("the frames' removal") { !screenDir.exists() }
    }
}
