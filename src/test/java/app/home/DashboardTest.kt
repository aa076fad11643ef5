package app.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.webkit.ValueCallback
import app.binding.AbstractLendingTreeBinding
import app.binding.AbstractTaxProBinding
import app.model.ConsentManager
import app.repository.AppStoreLinks
import app.ui.refund.RateAppViewHolder
import app.ui.refund.RefundPodViewHolder
import app.ui.refund.TaxDocumentViewHolder
import com.fentafen.athome.FileAnExtensionActivity
import com.fentafen.athome.PageCookies
import com.fentafen.athome.WebPage
import com.fentafen.athome.fragments.ContactUsFragment
import com.fentafen.athome.fragments.FeedbackFragment
import com.fentafen.athome.fragments.FileAnExtensionFragment
import com.fentafen.athome.fragments.WebviewFragment
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.UrlProvider
import com.google.gson.JsonArray
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import android.text.SpannableStringBuilder
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.binding.AbstractWelcomeBinding
import app.binding.CheckListsPodBinding
import app.model.FileInfo
import app.model.HomeItem
import app.model.LendingTreeModel
import app.model.PodUiModel
import app.model.TenFortyModel
import app.network.ServerConfig
import app.promo.PromoInfo
import app.refund.RefundLine
import app.refund.RefundPodData
import app.repository.AppRepository
import app.repository.StateFlags
import app.ui.refund.RefundStatusViewHolder
import androidx.databinding.DataBindingUtil
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.MainActivity
import com.fentafen.athome.await
import com.fentafen.athome.pictureLoaded
import com.fentafen.athome.startWorkManager
import com.fentafen.athome.texts
import com.fentafen.athome.fragments.SimpleWebviewFragment
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService
import com.google.gson.JsonParser

/**
 * The dashboard in MainActivity, its pods from the tax backend's stand-in, and where their taps lead. The screen is
 * tall enough for every pod: the window's own layout passes keep only the rows it shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DashboardTest.SigningPage::class, PageCookies::class], qualifiers = "h2400dp")
class DashboardTest {
    companion object {
        // one stand-in per test class: the app reads its URL once
        val service by lazy { TaxBackendService().also { System.setProperty(ServerConfig.SERVER_URL_PROPERTY, it.url) } }

        // kept across tests (each test has its own instance): the last test's main screen goes before the next starts
        private var started: ActivityController<MainActivity>? = null
    }

    /** Robolectric's WebView, with the page's answer to the app's client-signature script. */
    @Implements(WebView::class)
    class SigningPage : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            super.evaluateJavascript(script, callback)
            if ("getClientSignature" in script) callback?.onReceiveValue("\"&CS=page-signature\"")
        }
    }

    @Before
    fun start() {
        service.store.clear()
        FakeAndroidKeyStore.install()
        startWorkManager()
        StateFlags.reset()
        ConsentManager.reset()
        // each sign-in offers the face screen (the last test's Skip is forgotten); the last test's session, which the
        // stand-in forgot, would end the next one with a 401 from the main screen's session check
        AppPreferences.biometricStatus = login.BiometricLoginManager.BiometricState.NONE
        app.network.AccountConfig.clearSession()
    }

    /** MainActivity, started as the launcher leaves it; the last test's goes, or it would still take the app's streams. */
    private fun main(): MainActivity {
        started?.let { it.pause().stop().destroy() }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }.get()
    }

    /** [user]'s dashboard after a sign-in through the login form, once it shows each pod of [types]: its rows by type. */
    private fun dashboardOf(user: String, password: String, vararg types: Int): Pair<MainActivity, Map<Int, RecyclerView.ViewHolder>> {
        val activity = main()
        val web = activity.findViewById<WebView>(R.id.webview)
        // the page's data: the user has an account (no offer to create one), which brings the LendingTree pod
        WebPage.await { shadowOf(web).lastLoadedUrl?.takeIf { "LoginRegistration.hrbx" in it } }
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "js-call:{\"showCreateAccount\":false}")
        WebPage.signIn(web, "username=$user&password=$password")
        WebPage.skipFaceScreen(activity)
        await { activity.contentFragment?.view?.findViewById<RecyclerView>(R.id.recycler_view_home_page)?.adapter
            ?.let { list -> (0 until list.itemCount).map { list.getItemViewType(it) } }?.containsAll(types.toList()) }
        return activity to rows(activity, types.size).associateBy { it.itemViewType }
    }

    /** The screen the last tap started (once the main thread has run), with its fragment ("classname") and page ("url"). */
    private fun started(activity: MainActivity): Intent {
        ShadowLooper.idleMainLooper()
        return shadowOf(activity).nextStartedActivity!!
    }

    /** The leave-the-app question's OK: the address it opens. */
    private fun leaveAppTo(activity: MainActivity): String {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return started(activity).also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString!!
    }

    /** The dashboard's rows by adapter position, every row laid out and bound. */
    private fun rows(activity: MainActivity, count: Int): List<RecyclerView.ViewHolder> {
        val list = await { activity.contentFragment?.view?.findViewById<RecyclerView>(R.id.recycler_view_home_page)
            ?.takeIf { (it.adapter?.itemCount ?: 0) >= count } }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 100000)
        ShadowLooper.idleMainLooper()
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }

    private fun dynamicPods(vararg pods: String) {
        service.store["account-files"] = """{"DynamicPods.json": [${pods.joinToString(",")}]}"""
    }

    private fun pod(campaign: String, type: String, body: String, cta: String, link: String = "{}") =
        """{"compoundId":"$campaign","podContent":[{"campaignId":"$campaign","podType":"$type","title":"$campaign title",
           "body":"$body","cta":"$cta","link":$link}]}"""

    @Test
    fun aSignInShowsTheUsersDashboardAndItsWelcomePodLeadsIntoTheReturn() {
        val activity = main()
        val web = activity.findViewById<WebView>(R.id.webview)
        val client = shadowOf(web).webViewClient
        // the page signs in: loading (the app's loader shows), its session cookie, then the sign-in and device-info calls
        activity.onLoadingChanged(true)
        CookieManager.getInstance().setCookie(service.url, "TCOAUTH=s-web-login-1")
        client.onPageFinished(web, service.url + "/Login.hrbx")
        client.shouldOverrideUrlLoading(web, "login-success-event-call:")
        client.shouldOverrideUrlLoading(web, "senddeviceinfo-call:")
        // the face screen's offer comes first; skipped, the dashboard follows
        WebPage.skipFaceScreen(activity)

        val rows = rows(activity, 5)
        val shown = rows.map { it.itemViewType to texts(it.itemView) }
        // the user's data from the stand-in: the greeting names the user, personal info is completed (the receipt pod)
        // and the user is known (the tax pro pod); the stand-in's e-file statuses give the refund pod, and its
        // dynamic pod comes after it
        assertEquals(listOf(0, 1002, 22, 15, 14), shown.map { it.first })
        val user = JsonParser.parseString(service.document("account-user")).asJsonObject.getAsJsonObject("pat.sample")
        val pod = JsonParser.parseString(service.document("account-files")).asJsonObject
            .getAsJsonArray("DynamicPods.json")[0].asJsonObject.getAsJsonArray("podContent")[0].asJsonObject
        assertTrue(shown[0].second.toString(), shown[0].second.any { user["FirstName"].asString + "!" in it })
        assertEquals(listOf(pod["body"].asString, pod["cta"].asString), shown[2].second)
        // its icon, named by the pod, comes from the stand-in's mobile content
        await { pictureLoaded(DataBindingUtil.getBinding<CheckListsPodBinding>(rows[2].itemView)!!.imgIcon) }
        assertTrue(activity.mainFragment!!.isHidden)

        // the welcome pod's tap: the web view comes forward at the return's federal interview, which is in progress
        DataBindingUtil.getBinding<AbstractWelcomeBinding>(rows[0].itemView)!!.getStartedLayout.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.mainFragment!!.isHidden)
        assertTrue(activity.contentFragment!!.isHidden)
        assertTrue(shadowOf(web).lastLoadedUrl, "FederalHomePage.hrbx" in shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun eachPodTypeTheAdapterKnowsShowsItsData() {
        dynamicPods(pod("A1", "line", "Single body", "Go A"), pod("B1", "cta", "Cta body", "Go B"),
            pod("C1", "promo", "Promo body", "Go C"), pod("D1", "logo", "Logo body", "Go D"))
        val activity = main()
        activity.addFragment(HomePageFragment(), "homePageFragment")
        val lines = listOf(RefundLine(false, true, true, true, "Accepted", "Federal refund", "1,200", "FD"),
            RefundLine(false, true, true, true, "Accepted", "NY refund", "-300", "NY"),
            RefundLine(false, true, true, true, "Pending", "CA refund", "45", "CA"),
            RefundLine(false, true, true, true, "Rejected", "NJ refund", "12", "NJ"))
        await { activity.contentFragment?.view }
        AppRepository.getHomePodListSubject().onNext(arrayListOf(
            HomeItem(0, podUiModel = PodUiModel(SpannableStringBuilder("Hello Pat"), "Your taxes", "Continue", false)),
            HomeItem(3, refundPodData = RefundPodData(4, lines)),
            HomeItem(4, lendingTreeModel = LendingTreeModel("See offers")),
            HomeItem(6, fileInfo = FileInfo(SpannableStringBuilder("File an extension"), SpannableStringBuilder("Amend"))),
            HomeItem(8), HomeItem(9, tenFortySummary = TenFortyModel("1040")), HomeItem(10), HomeItem(12),
            HomeItem(14), HomeItem(15), HomeItem(16, promoInfo = PromoInfo("Assisted review"))))

        val rows = rows(activity, 15)
        val string = { id: Int -> activity.getString(id) }
        // a refund row's view type is 1000 plus its state count (1004: the three-state layout)
        val expected = mapOf(0 to "Continue", 21 to "A1 title", 22 to "Go B", 23 to "Promo body", 24 to "Logo body",
            1004 to "NJ refund", 4 to "See offers", 6 to "Amend", 8 to string(R.string.rate_app_title_enjoying),
            9 to string(R.string.dashboard_paid_pdf), 10 to string(R.string.dashboard_previous_taxes),
            14 to string(R.string.dashboard_view_receipt), 15 to string(R.string.dov_info_superscrit), 16 to "Assisted review")
        // the dynamic pods go in after the welcome pod, then the list as published
        assertEquals(listOf(0, 21, 22, 23, 24, 1004, 4, 6, 8, 9, 10, 12, 14, 15, 16), rows.map { it.itemViewType })
        for (row in rows) {
            val type = row.itemViewType
            if (type == 12) {
                assertEquals(View.VISIBLE, (row as RefundStatusViewHolder).getRefundLock().visibility)
            } else {
                assertTrue("$type: ${texts(row.itemView)}", texts(row.itemView).contains(expected[type]))
            }
        }
        // an owed amount shows without its sign
        assertTrue(texts(rows[5].itemView).contains("300"))
        assertFalse(texts(rows[5].itemView).contains("-300"))
        // the federal card of the three-state layout: its header above its status
        val federal = rows[5] as RefundPodViewHolder
        assertEquals("Federal refund" to "Accepted", federal.getFederalHeaderThree()!!.text.toString() to
            federal.getFederalRefundThreeStatus()!!.text.toString())

        // refund rows of two layouts: each shows its own lines, and each card's tap passes on its own line's code
        AppRepository.getHomePodListSubject().onNext(arrayListOf(HomeItem(3, refundPodData = RefundPodData(2, lines.take(2))),
            HomeItem(3, refundPodData = RefundPodData(4, lines))))
        val refunds = await { rows(activity, 2).filterIsInstance<RefundPodViewHolder>().takeIf { it.size == 2 } }
        assertEquals(listOf("Federal refund", "NY refund"), texts(refunds[0].itemView).filter { it.endsWith(" refund") })
        refunds[0].getFpoTwoCard()!!.performClick()
        assertEquals("NY", AppRepository.getPodCode())
        refunds[1].getStateThreeThreeStatesCard()!!.performClick()
        assertEquals("NJ", AppRepository.getPodCode())
    }

    @Test
    fun dynamicPodTapsGoWhereTheirCampaignSays() {
        dynamicPods(pod("Form1099K", "cta", "Your 1099-K", "Open", """{"internal":"/forms/1099k"}"""),
            pod("Spruce001", "cta", "Spruce", "Spruce"), pod("Bundle001a", "cta", "Bundle", "Bundle"),
            pod("BA_SERVICES_2022_PRETAX_1", "cta", "Pretax", "Pretax"),
            pod("Partner", "cta", "Partner", "Partner", """{"external":"partner.example"}"""))
        val activity = main()
        activity.addFragment(HomePageFragment(), "homePageFragment")
        AppRepository.publishGuestHome()
        val rows = rows(activity, 6)
        val web = activity.findViewById<WebView>(R.id.webview)
        val tap = { i: Int ->
            DataBindingUtil.getBinding<CheckListsPodBinding>(rows[i].itemView)!!.ctaButton.performClick()
            ShadowLooper.idleMainLooper()
        }

        // an internal link opens in the app's web screen, joined to the server's address
        tap(1)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(BlockActivity::class.java.name, next.component!!.className)
        assertEquals(SimpleWebviewFragment::class.java.name, next.getStringExtra("classname"))
        assertEquals(service.url + "/forms/1099k", next.getStringExtra("url"))
        // Spruce and the bundle go to their pages in the tax web view
        tap(2)
        assertTrue("BMStandAloneStartPage" in shadowOf(web).lastEvaluatedJavascript)
        tap(3)
        assertTrue("DiyMainMenu.hrbx" in shadowOf(web).lastEvaluatedJavascript)
        // the pretax pod opens the help center
        tap(4)
        assertNotNull(activity.helpCenterFragment)
        // an external link asks first before leaving the app
        tap(5)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.leave_application_message), shadowOf(dialog).message.toString())
    }

    @Test
    fun aRegularUsersPodsOpenTheirOwnScreens() {
        // this year's extension is not filed yet, so the dashboard offers it beside the amendment
        val returns = JsonParser.parseString(service.document("efile-statuses")).asJsonObject
        returns.entrySet().first().value.asJsonObject.getAsJsonObject("2023").add("ExtensionStatuses", JsonArray())
        service.store["efile-statuses"] = returns.toString()
        val (activity, rows) = dashboardOf("pat.sample", "correct-horse-7", 1002, 14, 4, 6)

        // the receipt: the payment receipts page on the app's web screen, under the pod's words
        (rows.getValue(14) as TaxDocumentViewHolder).viewReceiptLayout.performClick()
        val receipts = started(activity)
        assertEquals(SimpleWebviewFragment::class.java.name, receipts.getStringExtra("classname"))
        assertEquals(service.url + UrlProvider.getReceiptsUrl(), receipts.getStringExtra("url"))
        assertTrue(receipts.getBooleanExtra("isViewReceipt", false))
        // LendingTree: its dashboard, outside the app once the user agrees to leave it
        DataBindingUtil.getBinding<AbstractLendingTreeBinding>(rows.getValue(4).itemView)!!.cardView.performClick()
        assertEquals("https://myblock.lendingtree.com/dashboard", leaveAppTo(activity))
        // the extension: the extension flow's first screen; the amendment: the site's page that confirms it
        val files = rows.getValue(6) as TaxDocumentViewHolder
        assertEquals(listOf(activity.getString(R.string.file_extension), activity.getString(R.string.file_amendment)),
            texts(files.itemView))
        files.fileExtensionLayout.performClick()
        val intro = started(activity)
        assertEquals(FileAnExtensionActivity::class.java.name, intro.component!!.className)
        assertEquals(FileAnExtensionFragment::class.java.name, intro.getStringExtra("classname"))
        files.amendmentLayout.performClick()
        assertEquals(service.url + UrlProvider.getConfirmAmendUrl(), started(activity).getStringExtra("url"))
        // the dashboard stays: none of them is a page of the return
        assertTrue(activity.mainFragment!!.isHidden)
    }

    @Test
    fun theDashboardsLoaderClosesWhenItsDynamicPodsFailToLoad() {
        service.failures["/fentafen/api/v1/DynamicPods"] = 500
        try {
            val (activity, _) = dashboardOf("pat.sample", "correct-horse-7", 0, 1002)
            await { activity.contentFragment?.takeIf { it.progressDialog == null } }
        } finally {
            service.failures.clear()
        }
    }

    @Test
    fun anOnlineAssistUsersWelcomePodGoesThroughTheCartAndItsOtherPodsToTheirScreens() {
        val (activity, rows) = dashboardOf("robin.assist", "staple-lamp-4", 1001, 15, 9, 10)

        // the welcome pod: an online-assist return goes on through the cart, priced for the page's client signature
        DataBindingUtil.getBinding<AbstractWelcomeBinding>(rows.getValue(0).itemView)!!.getStartedLayout.performClick()
        val cart = started(activity)
        assertEquals(WebviewFragment::class.java.name, cart.getStringExtra("classname"))
        assertTrue(cart.getBooleanExtra("isPreviewCart", false))
        val cartUrl = cart.getStringExtra("url")!!
        assertTrue(cartUrl, cartUrl.startsWith("${service.url}/fentafen/FentaFen.TaxApplication.Presentation.Payment/PaymentCartInfo.hrbx?"))
        assertTrue(cartUrl, cartUrl.endsWith("&CS=page-signature"))
        // the tax pro pod: the support contact, as the drawer's Contact us
        DataBindingUtil.getBinding<AbstractTaxProBinding>(rows.getValue(15).itemView)!!.actionButton.performClick()
        assertEquals(ContactUsFragment::class.java.name, started(activity).getStringExtra("classname"))
        // last year's return: the site's print-my-return page; previous years' taxes: the account site, outside the app
        (rows.getValue(9) as TaxDocumentViewHolder).paidPdfLayout.performClick()
        assertEquals(service.url + UrlProvider.getLink("printReturns"), started(activity).getStringExtra("url"))
        (rows.getValue(10) as TaxDocumentViewHolder).previousTaxesLayout.performClick()
        assertEquals(UrlProvider.getLink("previousTaxesLinkProd"), leaveAppTo(activity))
        assertTrue(activity.mainFragment!!.isHidden)
    }

    @Test
    fun theRatePodsNoAsksForFeedbackAndItsYesRatesTheApp() {
        val (activity, rows) = dashboardOf("robin.assist", "staple-lamp-4", 1001, 8)
        (rows.getValue(8) as RateAppViewHolder).rateNegativeText.performClick()
        assertEquals(FeedbackFragment::class.java.name, started(activity).getStringExtra("classname"))
        // the answered pod goes; the next dashboard brings it back
        AppRepository.refreshHome()
        val rate = await { rows(activity, 1).firstOrNull { it.itemViewType == 8 } } as RateAppViewHolder
        rate.ratePositiveButton.performClick()
        val store = started(activity)
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals(AppStoreLinks.getStoreUrl(), store.dataString)
        assertTrue(AppPreferences.hasRated())
        // an answer is no state: the tax web view stays where it was
        assertTrue(activity.mainFragment!!.isHidden)
    }
}
