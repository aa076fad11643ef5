/*
 * Checks that the application starts the DXA SDK from the settings put into system properties, and
 * that a screen the app opens is masked, recorded frame by frame and uploaded to a local
 * collection service. @BeforeClass sets the properties before Robolectric builds the application,
 * and ProcessStart installs the fake keystore and attaches the providers before
 * MobileApplication's own start. The test then goes in order: the config request, the preview
 * screen with its masked view and recording folder, a drawn frame, and the upload that starting
 * the main screen brings.
 */
package com.fentafen.athome

import android.content.pm.ProviderInfo
import android.widget.ImageView
import androidx.startup.InitializationProvider
import com.zalbetia.dxa.FakeAndroidKeyStore
import com.zalbetia.dxa.common.internal.logic.providers.AppContextProvider
import com.zalbetia.dxa.common.internal.logic.providers.LastActivityProvider
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import server.dxa.DxaCollectionService
import java.io.File
import java.time.Duration

/** MobileApplication starts DXA from its settings; the screens the app opens are recorded, masked and uploaded. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppDxaTest.ProcessStart::class)
class AppDxaTest {
    /** Robolectric creates no manifest provider: these create DXA's and WorkManager's before the app, as Android does. */
    class ProcessStart : MobileApplication() {
        override fun onCreate() {
            // Installed before the providers and the app's start, which may already need a
            // keystore.
            FakeAndroidKeyStore.install()
            for (provider in listOf(AppContextProvider(), LastActivityProvider(), InitializationProvider())) {
                // attachInfo runs each provider's onCreate; the context and last-activity
                // providers come before androidx.startup's provider.
                provider.attachInfo(this, ProviderInfo())
            }
            super.onCreate()
        }
    }

    companion object {
        private val server = DxaCollectionService()

        @BeforeClass @JvmStatic
        fun settings() {
            // Collection and video uploads go to the same service; account 7 and property 42 come
            // back in the config path /i/7/42/app.session and in the asset's wid.
            System.setProperty("dxa.collection.url", server.url)
            System.setProperty("dxa.video.url", server.url)
            System.setProperty("dxa.account.id", "7")
            System.setProperty("dxa.property.id", "42")
        }

        @AfterClass @JvmStatic
        fun stop() = server.close()
    }

    @Test
    fun screensTheAppOpensAreRecordedMaskedAndUploaded() {
        await("the config request", Duration.ofMillis(50)) { server.configRequests.isNotEmpty() }
        assertEquals("/i/7/42/app.session", server.configRequests.single())
        online(org.robolectric.RuntimeEnvironment.getApplication())

        // The preview masks its captured image and reports its screen on resume.
        val preview = start("com.fentafen.athome.KofaxPreviewActivity", null)
        await("the masked image", Duration.ofMillis(50)) { ScreenMaskedViewsDataSource.get("KofaxPreviewActivity").isNotEmpty() }
        val masked = ScreenMaskedViewsDataSource.get("KofaxPreviewActivity").single()
        // The masked view must be an ImageView inside the preview's own window.
        assertTrue(masked is ImageView && masked.rootView == preview.window.decorView)
        val recordings = File(preview.filesDir, "recordings")
        await("the screen's folder", Duration.ofMillis(50)) { recordings.list().orEmpty().isNotEmpty() }
        val screenDir = recordings.listFiles()!!.single()
        // Each screen gets its own folder ending in its activity name; the part before the first
        // '-' is the video name checked below.
        assertTrue(screenDir.name, screenDir.name.endsWith("-KofaxPreviewActivity"))
        // Drawing the preview's window is what the wait below expects to yield a .webp frame in
        // the screen's folder.
        preview.window.decorView.viewTreeObserver.dispatchOnDraw()
        await("a frame", Duration.ofMillis(50)) { screenDir.list()!!.any { it.endsWith(".webp") } }

        // The main screen starts the next screen, which ends the preview's and uploads it.
        start(null, null)
        await("the uploads", Duration.ofMillis(50)) { server.assets.isNotEmpty() && server.videos.isNotEmpty() }
        val asset = server.assets.single()
        assertEquals("42", asset.query["wid"])
        assertTrue(asset.body, asset.body.contains("\"sN\":\"KofaxPreviewActivity\""))
        val video = server.videos.single()
        // For a folder named "abc-KofaxPreviewActivity" the expected videoName is "abc".
        assertEquals(screenDir.name.substringBefore('-'), video.fields["videoName"])
        // Every uploaded frame must have content; the frame names are the failure message.
        assertTrue(video.frames.keys.toString(), video.frames.isNotEmpty() && video.frames.values.all { it.isNotEmpty() })
    }
}
