/*
 * Runs the home screen: a RecyclerView whose rows are the HomeItem list published by the
 * activity-scoped MainActivityViewModel, with dynamic pods spliced in afterwards. Each podList
 * emission replaces items, refreshes the adapter and calls loadPods. loadPods may first wait for a
 * bundle status before observing dynamicPodData. Each dynamic result strips the old pods (types 21
 * to 24) and inserts the new ones at insertPosition. The adapter, the span lookup and the
 * observers all read and mutate the same items list, so each change is followed by
 * notifyDataSetChanged. Taps come back through PodClickListener and go to the view model, or open
 * here as help pages, external links or web screens.
 */
package app.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.IntermediateCallback
import app.listener.PodClickListener
import app.model.EFileStatus2
import app.model.HomeItem
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.MainActivity
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.fragments.AbsBaseFragment
import com.fentafen.athome.fragments.SimpleWebviewFragment
import com.fentafen.athome.model.entity.dynamicpod.DynamicPodList
import com.fentafen.athome.model.entity.dynamicpod.PodContent
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ExternalLinkOpener
import com.fentafen.athome.util.ProductCode
import com.fentafen.athome.util.UrlProvider
import com.zalbetia.dxa.builder.prod.DXA
import app.analytics.AnalyticsTracker
import app.main.MainActivityViewModel
import app.pod.HomePageAdapter
import app.binding.FragmentHomePageBinding
import app.network.ServerConfig
import app.repository.AppRepository
import app.repository.StateFlags
import app.repository.UserDataManager
import app.data.Status

class HomePageFragment : AbsBaseFragment(), PodClickListener {
    private var binding: FragmentHomePageBinding? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Set when a span-header item takes half a row, so that the next position queried also gets
     * one column. computeSpanSize reads and clears it, so its results depend on positions being
     * asked in ascending order.
     */
    private var spanPending = false
    /**
     * Index where insertItems places dynamic pods. It starts at 1 and keeps its last value between
     * calls.
     */
    private var insertPosition = 1
    lateinit var viewModel: MainActivityViewModel
    private var adapter: HomePageAdapter? = null
    private var listener: IntermediateCallback? = null
    private var activity: Activity? = null
    /**
     * The list shared with HomePageAdapter. It is mutated in place and never reassigned, so the
     * adapter keeps seeing the same list.
     */
    private val items = ArrayList<HomeItem>()

    /**
     * Removes every row whose item type is 21 to 24, so a fresh dynamic result doesn't stack on
     * the previous one.
     */
    private fun removePodItems() {
        val indexesToRemove = ArrayList<Int>()
        var i = 0
        for (item in items) {
            when (item.type) {
                21, 22, 23, 24 -> indexesToRemove.add(i)
                else -> {}
            }
            i++
        }
        try {
            // Removes from the highest index down so the earlier indexes stay valid: for pods at 1
            // and 3, index 3 goes first, then 1.
            for (i in indexesToRemove.indices.reversed()) {
                items.removeAt(indexesToRemove[i])
            }
        } catch (e: IndexOutOfBoundsException) {
        }
        synchronized(adapter!!) {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun isSpanHeaderType(layoutType: Int): Boolean {
        return layoutType == 22 || layoutType == 16 || layoutType == 8
    }

    fun refreshIfVisible() {
        if (progressDialog != null) {
            hideProgressDialog()
        }
    }

    fun reloadPods() {
        if(progressDialog == null) {
            showProgressDialog(false)
        }
    }

    /**
     * Span count for the 2-column tablet grid: ordinary rows take both columns and adjacent header
     * rows pair up. For layout types [8, 16, 22], position 0 sees a header next, sets spanPending
     * and gets 1; position 1 consumes the flag and gets 1; position 2 gets 2 because the two
     * before it are headers. A lone header with no header beside it falls through to 2.
     */
    private fun computeSpanSize(position: Int): Int {
        val isSpanType = isSpanHeaderType(items[position].layoutType)
        val defaultSpanSize = 2
        if (!isSpanType) return defaultSpanSize
        if (spanPending) {
            spanPending = false
            return 1
        }
        if (position + 1 < items.size && isSpanHeaderType(items[position + 1].layoutType)) {
            spanPending = true
            return 1
        }
        if (position >= 2 && isSpanHeaderType(items[position - 1].layoutType)
            && isSpanHeaderType(items[position - 2].layoutType)) {
            return defaultSpanSize
        }
        if (position >= 1 && isSpanHeaderType(items[position - 1].layoutType)) {
            return 1
        }
        spanPending = false
        return defaultSpanSize
    }

    override fun onPodAction(i: Int, entity: String) {
        viewModel.onPodTapped(i, entity)
    }

    /**
     * Only these action codes reach handleHomeAction; any other code is dropped here.
     */
    override fun onAction(i: Int) {
        if (i == 0 || i == 12 || i == 22 || i == 3 || i == 4 || i == 9 || i == 10
            || i == 161 || i == 162 || i == 14 || i == 15 || i == 16) {
            viewModel.handleHomeAction(i)
        }
    }

    /**
     * A podIndex of -1 means there is no row. Otherwise podId must be 21 to 24, and only the first
     * content entry of that row's pod is handled.
     */
    override fun onDynamicPodClicked(podId: Int, entity: String?, podIndex: Int) {
        if (podIndex != -1 && (podId == 22 || podId == 23 || podId == 21 || podId == 24)) {
            val pod = items[podIndex].dynamicPod
            val podContent = pod?.podContent?.get(0)

            onPodClicked(podContent)
        }
    }

    /**
     * The host is kept as activity and callback only when it is MainActivity; with any other host
     * both stay null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            activity = context as Activity
            listener = context as IntermediateCallback
        }
    }

    /**
     * Starts a new screen record under the log tag on each configuration change. On tablets it
     * also resizes the list for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        DXA.getInstance(requireActivity()).startNewScreen(getLogTag())
        if (AppConfig.isTablet()) {
            recyclerView.setLayoutParams(buildRecyclerLayoutParams(newConfig.orientation))
        }
    }

    /**
     * Builds the recycler view's constraint layout params for the
     * given orientation.
     */
    private fun buildRecyclerLayoutParams(orientation: Int): ViewGroup.LayoutParams {
        // Changes the existing params in place and returns them for setLayoutParams to re-apply:
        // 70% of the constrained width in landscape, 90% otherwise.
        val layoutParams = recyclerView.layoutParams
        val params = layoutParams as ConstraintLayout.LayoutParams
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.matchConstraintPercentWidth = 0.7f
        } else {
            params.matchConstraintPercentWidth = 0.9f
        }

        return params
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomePageBinding.inflate(inflater)
        recyclerView = binding!!.recyclerViewHomePage
        if (AppConfig.isTablet()) {
            recyclerView.setLayoutParams(buildRecyclerLayoutParams(getResources().getConfiguration().orientation))
        }
        val toolbar = requireActivity().findViewById<LinearLayout>(R.id.toolbar)
        AppPreferences.remove("rateEnjoy")

        // Scoped to the activity, so this is the same view model instance that anything else gets
        // from that activity.
        viewModel = ViewModelProvider(requireActivity()).get(MainActivityViewModel::class.java)
        viewModel.podScreenEvent.observe(viewLifecycleOwner) { tap -> tap?.let { openPodScreen(it.first, it.second) } }
        // LiveData delivers only once the view lifecycle is started, which is after adapter is
        // assigned further down in this method.
        viewModel.podList.observe(viewLifecycleOwner) { homeItems ->
            if(!items.isEmpty()) {
                items.clear()
            }
            items.addAll(homeItems)
            synchronized(adapter!!) {
                adapter!!.notifyDataSetChanged()
            }
            // Try to add a dynamic POD
            loadPods()
        }

        // Show the toolbar
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE)
        }
        if (UserDataManager.getFilingType() == ProductCode.SMB) {
            toolbar.findViewById<ImageView>(R.id.hrbAppLogo).visibility = View.GONE
            toolbar.findViewById<ImageView>(R.id.hrbSMBAppLogo).visibility = View.VISIBLE
        } else {
            toolbar.findViewById<ImageView>(R.id.hrbAppLogo).visibility = View.VISIBLE
            toolbar.findViewById<ImageView>(R.id.hrbSMBAppLogo).visibility = View.GONE
        }
        if (StateFlags.isSignedOut) {
            (getActivity() as MainActivity).updateNotificationCount(AppRepository.countUnreadRules())
        }
        // items outlives the view, so leftovers from an earlier view are cleared and the new
        // adapter starts empty until podList emits.
        if(!items.isEmpty()) {
            items.clear()
        }
        adapter = HomePageAdapter(items, getActivity(), this)
        val linearLayoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
        // Tablets use the 2-column grid with computeSpanSize; phones use a single vertical list
        // where spans don't apply.
        val gridLayoutManager = GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return computeSpanSize(position)
            }
        })
        recyclerView.setLayoutManager(if (AppConfig.isTablet()) gridLayoutManager else linearLayoutManager
        )
        recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.adapter = adapter

        return binding!!.root
    }

    /**
     * Does nothing for a null podContent. Otherwise it logs and tracks the campaign id, then
     * routes by it: the two pretax ids open a help question, the two bundle ids and the other
     * fixed id open main-fragment screens, and anything else follows the pod's link.
     */
    private fun onPodClicked(podContent: PodContent?) {
        if (podContent != null) {
            AnalyticsHelper.log(getLogTag(), podContent.campaignId)
            val analyticsText = "dynamicpod" + podContent.campaignId
            val linkText = "linkpressed" + podContent.campaignId
            AnalyticsTracker.trackEvent(analyticsText, podContent.campaignId, "b")
            AnalyticsTracker.trackState("dynamicpod", linkText)
            if (podContent.campaignId == "BA_SERVICES_2022_PRETAX_1"
                || podContent.campaignId == "BA_SERVICES_2022_PRETAX_2") {
                openPretaxFlow()
            } else if (podContent.campaignId == "Bundle001a" || podContent.campaignId == "Bundle001b") {
                handleBundlePod()
            } else if (podContent.campaignId == "Spruce001") {
                openSprucePod()
            } else {
                openPodLink(podContent)
            }
        }
    }

    private fun openPretaxFlow() {
        (getActivity() as MainActivity).showHelpCenter()
        (getActivity() as MainActivity).helpCenterFragment?.showCommonQuestion("83583")

    }

    private fun openSprucePod() {
        // The event is fired after a short delay
        MobileApplication.postToMainThreadDelayed({ viewModel.someEvent.call() }, 1000)
        if ((getActivity() as MainActivity).mainFragment != null) {
            (getActivity() as MainActivity).mainFragment?.openBlockMoney()
        }
        AppConfig.getFirebaseAnalytics()?.logEvent("SprucePod_clicked", null)
    }

    /**
     * Fires someEvent at once, unlike openSprucePod, then opens the navigation page when a main
     * fragment exists.
     */
    private fun handleBundlePod() {
        viewModel.someEvent.call()
        if ((getActivity() as MainActivity).mainFragment != null) {
            (getActivity() as MainActivity).mainFragment?.openNavigationPage()
        }
    }

    private fun openPodLink(podContent: PodContent) {
        var url: String? = null
        val link = podContent.link
        if (link != null) {
            url = link.external
            if (url != null) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://$url"
                }
                ExternalLinkOpener.showLinkDialog(resources.getString(R.string.leave_application_text),
                    resources.getString(R.string.leave_application_message),
                    url,
                    context)
            } else if (link.internal.also { url = it } != null) {
                if(url!!.startsWith("/")) {
                    url = ServerConfig.getBaseUrl() + url
                }

                val intent = Intent(activity, BlockActivity::class.java)
                    .putExtra("classname", SimpleWebviewFragment::class.java.getName())
                    .putExtra("title", podContent.title)
                    .putExtra("url", url)

                //If it is a Form1099 POD, then we don't want to show AppBar title or back button
                if (podContent.campaignId == "Form1099K") {
                    // Replaces the title set above with an empty one, since the later putExtra for
                    // the same key wins.
                    intent.putExtra("shouldHideBackButton", true).putExtra("title", "")
                        .putExtra("shouldShowCloseButton", true)
                }
                startActivity(intent)
            }
        }
    }

    /**
     * The screen a pod's action opens: the drawer's screens where it has them, the LendingTree dashboard outside the
     * app, the extension flow, and pages of the tax site on their own web screen. The rate pod's "yes" rates the app.
     */
    private fun openPodScreen(action: Int, entity: String) {
        val main = getActivity() as MainActivity
        when (action) {
            4 -> ExternalLinkOpener.showExternalLink(AppRepository.getDashboardUrl(), main, null)
            8 -> if (entity == "yes") RateAppFragment.rate(main) else main.accept("feedback")
            9 -> openSitePage(UrlProvider.getLink("printReturns"), R.string.dashboard_paid_pdf)
            10 -> main.accept("previoustaxes")
            14 -> openSitePage(UrlProvider.getReceiptsUrl(), R.string.dashboard_view_receipt, true)
            15 -> main.accept("contactus")
            161 -> main.showFileAnExtension()
            162 -> openSitePage(UrlProvider.getConfirmAmendUrl(), R.string.file_amendment)
        }
    }

    /** A page of the tax site (its path joined to the server's address) on the app's web screen, titled. */
    private fun openSitePage(path: String, title: Int, receipt: Boolean = false) {
        startActivity(Intent(activity, BlockActivity::class.java)
            .putExtra("classname", SimpleWebviewFragment::class.java.getName())
            .putExtra("title", getString(title))
            .putExtra("isViewReceipt", receipt)
            .putExtra("url", ServerConfig.getBaseUrl() + path))
    }

    override fun onDestroy() {
        listener = null
        activity = null
        super.onDestroy()
    }

    /**
     * Detaches the adapter from the RecyclerView before the view goes, and clears binding after
     * super so no view is held past the view lifecycle.
     */
    override fun onDestroyView() {
        adapter = null
        recyclerView.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        if (isVisible) DXA.getInstance(requireActivity()).startNewScreen(getLogTag())
        // After rating or feedback, a trailing row of layout type 8 is dropped, provided it isn't
        // the only item.
        if (AppPreferences.hasRated() || AppPreferences.hasSentFeedback()) {
            if (items.size > 1 && items[items.size - 1].layoutType == 8) {
                items.removeAt(items.size - 1)
                synchronized(adapter!!) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
        if (listener != null) listener!!.setNavigationVisible(true)
    }

    /**
     * Shows the loading dialog and loads the dynamic pods; when signed in,
     * the Spruce status is fetched first.
     */
    private fun loadPods() {
        showProgressDialog(true)

        // For a signed-in user the bundle status is awaited first. A SUCCESS whose data equals
        // true, ignoring case, enables the flag; other results leave it unchanged. Every non-null
        // result then goes on to observeDynamicPods.
        if(StateFlags.isSignedInWithoutPrompt) {
            viewModel.tISWFASBundleStatus.observe(viewLifecycleOwner) { resource ->
                if (resource == null) return@observe
                if (resource.status == Status.SUCCESS) {
                    val status = resource.data
                    val flag = status.equals("true", ignoreCase = true)
                    AppRepository.setSpruceEnabled(flag)
                }
                observeDynamicPods()
            }
        } else {
            observeDynamicPods()
        }
    }

    private fun observeDynamicPods() {
        AppPreferences.putBoolean("prefHasDynamicPodEnabled", false)
        viewModel.dynamicPodData.observe(getViewLifecycleOwner()) { resource ->
            if (resource == null) return@observe
            // Old pods are removed on every non-null result, including ones that are neither
            // success nor error, so pods are absent until new data arrives.
            removePodItems()
            // SUCCESS and ERROR hide the dialog. ERROR also logs, and other statuses leave the
            // dialog showing.
            if (resource.status == Status.SUCCESS) {
                val podList: DynamicPodList? = resource.data
                // Build the dynamic pod
                val newPodList = viewModel.buildPodList(podList)
                insertItems( newPodList)
                // Hide loading dialog
                hideProgressDialog()
            } else if (resource.status == Status.ERROR) {
                AnalyticsHelper.log(getLogTag(), "Something went wrong - Dynamic pod error")
                hideProgressDialog()
            }
        }
    }

    /**
     * Splices the built pods into items at insertPosition. For a signed-in user the base is 2, or
     * 3 for offline filing without the dashboard tax pod. With a transmitted, accepted, rejected
     * or printed e-file status and a layout type 8 row at that index, it becomes 3, or 4 for that
     * offline case.
     */
    private fun insertItems(newPodList: ArrayList<HomeItem>) {
        val eFileStatus1 = UserDataManager.getEFileStatus()
        if (StateFlags.isSignedInWithoutPrompt) {
            // Position at which the dynamic pods are inserted
            insertPosition = if(AppRepository.isOfflineFiling && !AppRepository.canShowDashboardTaxPod) 3 else 2
        }
        // If the e-file status is Transmitted, Accepted, Rejected or Printed for filing
        // and a layout type 8 item is at the insert position, insert one position later
        if (eFileStatus1 == EFileStatus2.E_FILE_TRANSMITTED || (eFileStatus1 == EFileStatus2.E_FILE_ACCEPTED
                        || eFileStatus1 == EFileStatus2.E_FILE_REJECTED) || eFileStatus1 == EFileStatus2.PRINTED_FOR_FILING) {
            if (insertPosition < items.size) {
                val nextItem = items[insertPosition]
                if (nextItem.layoutType == 8) {
                    insertPosition = if(AppRepository.isOfflineFiling && !AppRepository.canShowDashboardTaxPod) 4 else 3
                }
            }
        }
        try {
            // Adding in reverse at one index keeps the pods' order: pods A and B at index 2 go in
            // as B then A, leaving A at 2 and B at 3. If insertPosition is past the list size, the
            // first add throws and no pod is inserted.
            for (i in newPodList.size - 1 downTo 0) {
                items.add(insertPosition, newPodList[i])
            }
        } catch (e: IndexOutOfBoundsException) {
        }
        synchronized(adapter!!) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun getLogTag(): String {
        return "HomePageFragment"
    }
}
