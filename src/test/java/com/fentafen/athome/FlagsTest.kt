/*
 * Checks that flag values set in a local FlagService change app behaviour at the points where the
 * app reads them. Each test starts its own service, points LDClient at it through a system
 * property and closes it through use. Flags are changed in the service's map for the client's
 * mobile key. The results are then read without restarting anything: the page the state pod opens,
 * the cobrowse and chat modes, and whether biometric login is enabled.
 */
package com.fentafen.athome

import androidx.lifecycle.ViewModelProvider
import app.main.MainActivityViewModel
import app.repository.AppRepository
import com.adobe.marketing.mobile.MobileCore
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.LaunchDarklyManager
import com.fentafen.athome.util.LaunchDarklyManager.ChatMode
import com.fentafen.athome.util.LaunchDarklyManager.CobrowseMode
import com.launchdarkly.sdk.android.LDClient
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.flags.FlagService

/** Flags set in the flag service change what the app does where it reads them. */
@RunWith(RobolectricTestRunner::class)
class FlagsTest {
    @Test
    fun migratedUrlsFlagMovesTheStatePodsPage() = FlagService().use { service ->
        System.setProperty(LDClient.FLAGS_URL_PROPERTY, service.url)
        val main = start(null, null) as MainActivity
        val viewModel = ViewModelProvider(main)[MainActivityViewModel::class.java]
        // test() records each script the repository emits, in order, for assertValues.
        val pages = AppRepository.getPageScriptSubject().test()

        // The same tap runs before and after the flag change. The second URL switches from the
        // Interview path to the StateSelection one, with "NY" appended right after .hrbx.
        viewModel.onPodTapped(0, "NY")
        service.flags(LDClient.get().mobileKey!!)["should-migrate-hrbx-urls-android"] = true
        viewModel.onPodTapped(0, "NY")

        pages.assertValues(
            "javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.Interview/PrepareYourState.hrbxNY')",
            "javascript:PageActions.NavigateUrl('../FentaFen.TaxApplication.Presentation.StateSelection/PrepareYourState.hrbxNY')",
        )
        // The tap also reports the dashboard state to Adobe.
        val (state, data) = MobileCore.trackedStates.last()
        // The state name is lower-cased with the pod's state.
        assertEquals("federal ny" to "txo|none|native|dashboard", state to data!!["pageName"])
    }

    @Test
    fun modesFallBackToTheWebAndTheSdkPreferenceOverridesTheChatFlag() = FlagService().use { service ->
        System.setProperty(LDClient.FLAGS_URL_PROPERTY, service.url)
        FakeAndroidKeyStore.install()
        // The map belongs to the client's mobile key, and += changes it in place.
        val flags = service.flags(LDClient.get().mobileKey!!)
        // The values are strings: "Cobrowse-off" maps to COBROWSE_OFF, while "false" as a string
        // leaves biometric login on.
        flags += mapOf("cobrowseAndroid" to "Cobrowse-off", "chatAndroid" to "Chat-off", "is-biometric-login-enabled-android" to "false")
        assertEquals(CobrowseMode.COBROWSE_OFF, LaunchDarklyManager.getCobrowseMode())
        assertEquals(ChatMode.CHAT_OFF, LaunchDarklyManager.resolveChatMode())
        // Biometric login stays on unless the flag is the boolean false.
        assertTrue(LaunchDarklyManager.isBiometricLoginEnabled())

        // Lower-case "cobrowse-off" is not matched and falls back to COBROWSE_WEB. The chat flag
        // is still "Chat-off", yet the SDK preference gives CHAT_SDK.
        flags += mapOf("cobrowseAndroid" to "cobrowse-off", "is-biometric-login-enabled-android" to false)
        AppPreferences.putBoolean("prefHasSFSDKEnabled", true)
        assertEquals(CobrowseMode.COBROWSE_WEB, LaunchDarklyManager.getCobrowseMode())
        assertEquals(ChatMode.CHAT_SDK, LaunchDarklyManager.resolveChatMode())
        assertFalse(LaunchDarklyManager.isBiometricLoginEnabled())
    }
}
