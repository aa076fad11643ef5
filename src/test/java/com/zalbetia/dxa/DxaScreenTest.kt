package com.zalbetia.dxa

import android.app.Activity
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.zalbetia.dxa.builder.prod.DXA
import com.zalbetia.dxa.common.internal.logic.providers.AppContextProvider
import com.zalbetia.dxa.common.internal.logic.providers.LastActivityProvider
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.core.data.models.realm.SessionRealm
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.dxa.DxaCollectionService
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DxaScreenTest {
    class TaxesActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(LinearLayout(this).apply { addView(TextView(context).apply { text = "Refund 100" }) })
        }
    }

    private val server = DxaCollectionService()

    @After
    fun stop() = server.close()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun sessions() = Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(realm.where(SessionRealm::class.java).findAll()) }

    /** Starts the app process as Android would: the manifest's providers, then the SDK from MobileApplication. */
    @Test
    fun screenStartedThroughDxaIsStoredInItsSessionWithARecordingFolder() {
        FakeAndroidKeyStore.install()
        System.setProperty("dxa.collection.url", server.url)
        System.setProperty("dxa.video.url", server.url)
        val app = RuntimeEnvironment.getApplication()
        AppContextProvider().attachInfo(app, ProviderInfo())
        LastActivityProvider().attachInfo(app, ProviderInfo())
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()

        val dxa = DXA.getInstance(app)
        dxa.initialize(DXAConfig(7L, 42L, manualTrackingEnabled = true))
        waitFor("the config request") { server.configRequests.isNotEmpty() }
        assertEquals("/i/7/42/app.session", server.configRequests.single())

        Robolectric.buildActivity(TaxesActivity::class.java).setup()
        dxa.startNewScreen("Taxes")
        waitFor("the stored screen") { sessions().flatMap { it.screens }.any { s -> s.name == "Taxes" && s.collections.any { it.type == "aM" } } }

        val screen = sessions().single().screens.single()
        assertEquals(listOf("screen", "aM"), screen.collections.map { it.type })
        assertTrue(screen.collections.first().data.contains("\"sN\":\"Taxes\""))
        assertTrue(File(app.filesDir, "recordings/${screen.id}-Taxes").isDirectory)
    }
}
