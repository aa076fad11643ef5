package com.fentafen.athome

import androidx.lifecycle.ViewModelProvider
import app.main.MainActivityViewModel
import app.repository.AppRepository
import com.adobe.marketing.mobile.MobileCore
import com.launchdarkly.sdk.android.LDClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.flags.FlagService

/** A flag set in the flag service changes the page a state pod opens (UrlProvider's migrated paths). */
@RunWith(RobolectricTestRunner::class)
class FlagsTest {
    @Test
    fun migratedUrlsFlagMovesTheStatePodsPage() = FlagService().use { service ->
        System.setProperty(LDClient.FLAGS_URL_PROPERTY, service.url)
        val main = start(null, null) as MainActivity
        val viewModel = ViewModelProvider(main)[MainActivityViewModel::class.java]
        val pages = AppRepository.getWebNavigationSubject().test()

        viewModel.onPodTapped(0, "NY")
        service.flags(LDClient.get().mobileKey!!)["should-migrate-hrbx-urls-android"] = true
        viewModel.onPodTapped(0, "NY")

        pages.assertValues(
            "javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.Interview/PrepareYourState.hrbxNY')",
            "javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.StateSelection/PrepareYourState.hrbxNY')",
        )
        // The tap also reports the dashboard state to Adobe.
        val (state, data) = MobileCore.trackedStates.last()
        assertEquals("federal ny" to "txo|none|native|dashboard", state to data!!["pageName"])
    }
}
