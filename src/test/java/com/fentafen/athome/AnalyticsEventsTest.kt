package com.fentafen.athome

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.adobe.marketing.mobile.MobileCore
import com.fentafen.AtHome.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.launchdarkly.sdk.android.LDClient
import io.branch.referral.util.BranchEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.flags.FlagService

/** The app's own events reach the Adobe, Branch and Firebase stand-ins with the app's values. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsEventsTest {
    @Test
    fun screenAndPageEventsReachTheStandIns() = FlagService().use { service ->
        System.setProperty(LDClient.FLAGS_URL_PROPERTY, service.url)
        // Adobe: the contact screen's page view and a tap on its phone number.
        val contact = start("com.fentafen.athome.BlockActivity", "classname=com.fentafen.athome.fragments.ContactUsFragment")
        val (page, pageData) = MobileCore.trackedActions.single()
        assertEquals("txo|none|contact us", page)
        assertEquals(listOf("1", "ContactUsFragment", "logged_out"), listOf(pageData!!["pageView"], pageData["pageUrl"], pageData["loginStatus"]))
        contact.findViewById<TextView>(R.id.call_text).performClick()
        val (click, clickData) = MobileCore.trackedActions.last()
        assertEquals("regular_click" to "txo|none|contact us/nav/b/call", click to clickData!!["clickDestination"])

        // Branch, while the service's branchSdkTracking flag is on: the tax page tells the main screen of the sign-in.
        service.flags(LDClient.get().mobileKey!!)["branchSdkTracking"] = true
        page(start(null, null), "senddeviceinfo-call:")
        val signIn = BranchEvent.loggedEvents.single()
        assertEquals("account" to mapOf("type" to "swa"), signIn.eventName to signIn.customData)

        // Firebase: a page the app opens over the main one (the main screen's client leaves Atomic's notices to such
        // pages) tells of an Atomic import. The notice's JSON is left out: Robolectric's cookie store can't parse it.
        val block = start("com.fentafen.athome.BlockActivity", "classname=com.fentafen.athome.fragments.WebviewFragment")
        page(block, "send-atomic-sdk-notification:")
        assertEquals("TTImportStart", FirebaseAnalytics.getInstance(block).loggedEvents.single().first)
    }

    /** Acts as the tax page in the activity's WebView, which asks the app's client to load [url]. */
    private fun page(activity: Activity, url: String) {
        val webView = activity.findViewById<WebView>(R.id.webview)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)
    }
}
