/*
 * Lists news items in a RecyclerView filtered by a spinner, with an empty state, a retry link and
 * a button that pins a home-screen widget. NewsViewModel supplies the data: onCreate observes its
 * newsItems, refreshNews asks it to load, and results return through onNewsListChanged, which
 * fills NewsAdapter and reapplies the stored filter. Loading progress is mirrored to the host
 * through LoadingListener, and isLoadingNews lets onResume resend the current state. Without a
 * network, creation, the retry link and the dialog's retry button all show the same no-internet
 * dialog and the empty state instead of loading. Tapping an article asks for confirmation before
 * the link opens in an outside app.
 */
package com.fentafen.athome.fragments

import android.app.AlertDialog
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentafen.AtHome.R
import com.fentafen.athome.BlockActivity
import com.fentafen.athome.news.NewsAppWidget
import com.fentafen.athome.news.NewsFilterContainerActivity
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.ExternalLinkOpener
import com.fentafen.athome.util.Listener
import app.analytics.AnalyticsTracker
import app.analytics.ErrorReporter
import app.news.ui.FilterSpinnerAdapter
import app.news.ui.NewsAdapter
import app.news.ui.OnPermalinkClickListener
import com.fentafen.athome.api.model.response.news.NewsItem
import app.main.MainActivityViewModel.AlertType
import app.main.NewsViewModel
import listeners.LoadingListener
import dialogs.AlertDialogConfig
import com.zalbetia.dxa.common.internal.logic.providers.application

class NewsFragment : AbsBaseFragment(), OnPermalinkClickListener {

    private lateinit var appWidgetManager: AppWidgetManager
    private lateinit var newsFilter: Spinner
    private var recyclerView: RecyclerView? = null
    /**
     * Hidden until a non-empty list arrives in onNewsListChanged.
     */
    private var addWidgetButton: ConstraintLayout? = null
    private var emptyNewsContainer: ConstraintLayout? = null
    private var retryText: TextView? = null

    private var newsAdapter: NewsAdapter? = null
    private lateinit var viewModel: NewsViewModel
    /**
     * Set only when the attached context implements LoadingListener; otherwise loading changes are
     * not reported anywhere.
     */
    private var loadingListener: LoadingListener? = null
    /**
     * Held while ExternalLinkOpener's dialog may call it, and dropped in onDestroy.
     */
    private var alertCallback: Listener? = null
    /**
     * True from refreshNews until onNewsListChanged runs.
     */
    private var isLoadingNews = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            if (context is LoadingListener) {
                loadingListener = context as LoadingListener
            }
        } catch (e: java.lang.Exception) {
            ErrorReporter.report(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.appWidgetManager = AppWidgetManager.getInstance(getContext())
        // Scoped to this fragment, so the view model survives view recreation but not the fragment
        // itself.
        viewModel = ViewModelProvider(this).get(NewsViewModel::class.java)
        val newsLiveData = viewModel.newsItems
        if (newsLiveData != null) {
            // The fragment is the lifecycle owner, so values arrive only while it is at least
            // started, which is after onCreateView has bound the views. The observer stays until
            // onDestroy, across view recreation.
            newsLiveData.observe(this) { newses ->
                onNewsListChanged(
                    newses
                )
            }
        }
    }

    override fun getLogTag(): String? {
        return "NewsFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        AnalyticsHelper.logInfo(getLogTag(), "onCreateView")
        AnalyticsTracker.trackPageView("tax news list", getLogTag())
        val view: View = inflater.inflate(R.layout.fragment_news, container, false)
        rootView = view

        newsFilter = rootView.findViewById<Spinner>(R.id.news_filter)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        addWidgetButton = rootView.findViewById<ConstraintLayout>(R.id.addWidgetBtn)
        emptyNewsContainer = rootView.findViewById<ConstraintLayout>(R.id.emptyNewsContainer)
        retryText = rootView.findViewById<TextView>(R.id.newsRetry)

        // Starts hidden so the widget button appears only after news has loaded.
        addWidgetButton?.setVisibility(View.GONE)
        retryText?.setOnClickListener{v: View? -> onRetryClicked(v)}
        addWidgetButton?.setOnClickListener{v: View? -> onAddWidgetClicked(v)}

        val layoutManager =
            LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
        recyclerView!!.setLayoutManager(layoutManager)

        newsAdapter = NewsAdapter(this)
        recyclerView!!.setAdapter(newsAdapter)


        var filterArray = resources.getStringArray(R.array.news_filter)
        var filterSpinnerAdapter: FilterSpinnerAdapter? = null
        // Without a context the adapter stays null and the spinner gets no adapter.
        getContext()?.let {
            filterSpinnerAdapter = FilterSpinnerAdapter(
                it,
                filterArray
            )
        }

        newsFilter.setAdapter(filterSpinnerAdapter)
        // The stored value must parse as an Int; the default "0" selects the first entry.
        newsFilter.setSelection(AppPreferences.getString("newsFilter", "0").toInt())
        newsFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                filterSpinnerAdapter?.setSelectedFilter(position)
                // Position 1 filters with key "1" and position 2 with "2". Any other position,
                // including 0, filters with "0".
                when (position) {
                    "1".toInt() -> {
                        newsAdapter!!.filter.filter("1");
                    }
                    "2".toInt() -> {
                        newsAdapter!!.filter.filter("2");
                    }
                    else -> {
                        newsAdapter!!.filter.filter("0");
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // With no network, nothing is requested and the empty state is shown beneath the dialog.
        if (AppConfig.isNetworkConnected(requireContext())) {
            refreshNews()
        } else {
            showNoInternetAlert()
            showEmptyState()

        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Resent on each resume so the host's loading indicator matches, for example when a load
        // is still running after the user returns.
        loadingListener?.onLoadingChanged(isLoadingNews)
    }
    private fun refreshNews() {
        // The empty state is hidden before loading; onNewsListChanged shows it again if the result
        // is null or empty.
        hideEmptyState()
        isLoadingNews = true
        loadingListener?.onLoadingChanged(true)
        viewModel.getNews()
    }

    private fun hideEmptyState() {
        emptyNewsContainer?.setVisibility(View.GONE)
    }

    private fun onNewsListChanged(newses: List<NewsItem>?) {
        isLoadingNews = false
        loadingListener?.onLoadingChanged(false)
        // A null or empty list is handled like a failed load: it shows the empty state and leaves
        // the adapter's previous items in place.
        if (newses != null && !newses.isEmpty()) {
            newsAdapter?.setNewsItems(newses)
            // the rows come from the filter: run it again with the chosen filter (its position is its key)
            newsAdapter?.filter?.filter(AppPreferences.getString("newsFilter", "0"))
            newsFilter.setVisibility(View.VISIBLE)
            addWidgetButton?.setVisibility(View.VISIBLE)

        } else {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        emptyNewsContainer?.setVisibility(View.VISIBLE)
    }

    private fun onRetryClicked(v: View?) {
        if (AppConfig.isNetworkConnected(requireContext())) {
            refreshNews()
        } else {
            showNoInternetAlert()
            showEmptyState()
        }
    }

    private fun onAddWidgetClicked(v: View?) {
        requestAddNewsWidget()
        AnalyticsTracker.trackButtonClick("tax news", "add news widget", "b")
    }

    private fun requestAddNewsWidget() {
        // Left null when the fragment has no context, in which case no pin request is made.
        var componentName: ComponentName? = null
        var context = getContext()
        if (context != null) {
            componentName =
                ComponentName(context.applicationContext, NewsAppWidget::class.java)
        }
        AnalyticsHelper.logInfo("NewsAppWidget", " >= Build.VERSION_CODES.O")
        // Pinning depends on launcher support. When it is unsupported, the click does nothing
        // beyond logging and analytics.
        if (appWidgetManager.isRequestPinAppWidgetSupported) {
            AnalyticsHelper.logInfo("NewsAppWidget", "isRequestPinAppWidgetSupported")
            // Android 12 and later require every PendingIntent to state its mutability. Mutable
            // lets the system fill extras into the intent when the callback is sent.
            val flags = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else
                PendingIntent.FLAG_UPDATE_CURRENT
            val intent = Intent(getContext(), NewsFilterContainerActivity::class.java)
            intent.action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this intent
            // across clicks and updates its extras.
            val pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, flags)
            componentName?.let {
                // The configure activity is launched through this callback once the user accepts
                // the pin.
                appWidgetManager.requestPinAppWidget(it, null, pendingIntent)
            }
        }
    }

    private fun showAlert(alertDialogConfig: AlertDialogConfig) {
        val builder = AlertDialog.Builder(getActivity())
        // A resource id of -1 means no title; the message check below works the same way.
        if (alertDialogConfig.getTitleRes() != -1) {
            builder.setTitle(requireActivity().getString(alertDialogConfig.getTitleRes()))
        }
        if (alertDialogConfig.getMessageRes() != -1) {
            builder.setMessage(requireActivity().getString(alertDialogConfig.getMessageRes()))
        }
        // Not cancelable, so the dialog closes only through one of its buttons.
        builder.setCancelable(false)
        builder.setPositiveButton(
            requireActivity().getString(alertDialogConfig.getPositiveRes())
        ) { dialog, which ->
            onDialogOk(dialog, which)
        }
        builder.setNegativeButton(
            requireActivity().getString(alertDialogConfig.getNegativeRes())
        ) { dialog, which ->
            onOpenBlockActivity(dialog, which)
        }
        val alertType = alertDialogConfig.getAlertType()
        // The retry button is added only for NO_INTERNET alerts that carry a neutral label, which
        // showNoInternetAlert sets.
        if ((alertType == AlertType.NO_INTERNET) && alertDialogConfig.getNeutralRes() != null) {
            builder.setNeutralButton(
                requireActivity().getString(alertDialogConfig.getNeutralRes()!!)
            ) { dialog, which ->
                onNeutralRetryClicked(dialog, which)
            }
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()

        // The dialog's buttons exist only after show(), so their caps styling is changed
        // afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
    }

    /**
     * Asks before opening the article link outside the app
     * @param url
     */
    private fun confirmOpenArticle(url: String) {
        // The labels and alert type are handed to ExternalLinkOpener, which decides which of the
        // listener's events fire.
        val alertConfig = AlertDialogConfig(
            R.string.leave_application_text,
            R.string.leave_application_message,
            R.string.ok_text,
            R.string.cancel_text,
            AlertType.OPEN_EXT_BROWSER_FOR_TAX_NEWS
        )
        alertCallback = object : Listener {
            // The link is opened only from this callback; the other two events do nothing.
            override fun onThirdEvent() {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // NEW_TASK starts the viewer in its own task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (ae: ActivityNotFoundException) {
                    Toast.makeText(
                        application,
                        R.string.error_loading_link_text,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFirstEvent() {
                //not required
            }

            override fun onSecondEvent() {
                //not required
            }
        }
        ExternalLinkOpener.showAlert(requireContext(), alertConfig, alertCallback as Listener)
    }

    private fun onDialogOk(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun onOpenBlockActivity(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        // Started through the host activity with request code 1108, so the result goes to that
        // activity's onActivityResult, not to this fragment.
        getActivity()?.startActivityForResult(
            Intent(getContext(), BlockActivity::class.java)
                .putExtra("classname", MoreInfoFragment::class.java.name)
                .putExtra("shouldShowAlertDialogOnExit", true),
            1108
        )
    }

    private fun onNeutralRetryClicked(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        // Same check as onRetryClicked, so a second failure reopens this dialog.
        if (AppConfig.isNetworkConnected(requireContext())) {
            refreshNews()
        } else {
            showNoInternetAlert()
            showEmptyState()
        }
    }

    private fun showNoInternetAlert() {
        val alertConfig = AlertDialogConfig(
            R.string.poor_internet_connection,
            R.string.check_your_connection,
            R.string.dismiss_text,
            R.string.more_info,
            AlertType.NO_INTERNET
        )
        // This neutral label is what makes showAlert add the retry button.
        alertConfig.setNeutralRes(R.string.alert_retry)
        showAlert(alertConfig)
    }

    override fun onPermalinkClick(permalink: String?) {
        // Null or empty permalinks are ignored, and the click is tracked only when the
        // confirmation is shown.
        if (!permalink.isNullOrEmpty()) {
            confirmOpenArticle(permalink)
            AnalyticsTracker.trackButtonClick("tax news", "tax news article view", "b")
        }
    }

    override fun onDestroy() {
        alertCallback = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Drops the adapter and detaches it from the old RecyclerView. News that arrives before
        // the next onCreateView skips the list through the safe calls in onNewsListChanged.
        newsAdapter = null
        recyclerView?.setAdapter(null)
        super.onDestroyView()
    }
}
