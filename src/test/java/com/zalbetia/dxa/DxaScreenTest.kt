/*
 * Runs one screen through the SDK end to end under Robolectric, using DxaTestApp and a local
 * collection service. After a config request carrying both DXAConfig ids, it masks a view, starts
 * a screen, waits for a webp frame in that screen's recordings folder, then starts a second screen
 * and waits for the first screen's asset and video uploads. The checks link the pieces by id: the
 * folder name gives the screen id, which must reappear as the asset's file name and as the video's
 * name, and the asset and video must share the same sid.
 */
package com.zalbetia.dxa

import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.dxa.DxaCollectionService

@RunWith(RobolectricTestRunner::class)
class DxaScreenTest {
    private val server = DxaCollectionService()

    @After
    fun stop() = server.close()

    @Test
    fun screensStartedThroughDxaAreRecordedMaskedAndUploaded() = with(DxaTestApp(server)) {
        start(DXAConfig(7L, 42L, manualTrackingEnabled = true))
        assertEquals("/i/7/42/app.session", server.configRequests.single())

        val activity = activity()
        dxa.mask(activity, listOf(activity.amount))
        dxa.startNewScreen("Taxes")
        waitFor("the masked view") { ScreenMaskedViewsDataSource.get("TaxesActivity") == listOf(activity.amount) }
        // single() requires exactly one screen folder at this point, the one created for Taxes.
        val screenDir = recordings.listFiles()!!.single()
        draw(activity)
        waitFor("a frame") { screenDir.list()!!.any { it.endsWith(".webp") } }
        // The folder is named screen id, dash, screen name, so a folder "abc-Taxes" gives "abc"; a
        // screen id holding a dash would be cut short here and fail the next check.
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
