/*
 * Checks that with analytics-only consent a view passed to mask is not kept as masked, while the
 * screen's data still reaches the DxaCollectionService server.
 */
package com.zalbetia.dxa

import com.zalbetia.dxa.common.enums.CustomerConsentType
import com.zalbetia.dxa.common.internal.models.DXAConfig
import com.zalbetia.dxa.core.screen.ScreenMaskedViewsDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.dxa.DxaCollectionService

/** Analytics-only consent keeps masks out (they need recording consent) and still sends screen data. */
@RunWith(RobolectricTestRunner::class)
class DxaConsentTest {
    private val server = DxaCollectionService()

    @After
    fun stop() = server.close()

    @Test
    fun analyticsConsentIgnoresMasksButSendsScreenData() = with(DxaTestApp(server)) {
        start(DXAConfig(7L, 42L, CustomerConsentType.ANALYTICS, manualTrackingEnabled = true))
        val activity = activity()
        dxa.mask(activity, listOf(activity.amount))
        dxa.startNewScreen("Taxes")
        draw(activity)
        // Taxes is drawn and then left for Refund. The test waits for the single asset rather than
        // asserting at once.
        dxa.startNewScreen("Refund")
        waitFor("the screen data") { server.assets.isNotEmpty() }
        assertTrue(server.assets.single().body.contains("\"sN\":\"Taxes\""))
        // No masked views were stored for TaxesActivity.
        assertEquals(emptyList<Any>(), ScreenMaskedViewsDataSource.get("TaxesActivity"))
    }
}
