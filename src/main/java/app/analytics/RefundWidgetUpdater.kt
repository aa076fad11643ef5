/*
 * Turns a list of refund lines into RemoteViews for the small, medium and large refund status
 * widgets and pushes them through AppWidgetManager. updateWidgetFromStorage reads the saved JSON
 * refund data and passes its list to updateAllWidgets, which looks up the placed widget IDs of
 * each provider class. Small and medium widgets get a single-status layout from buildWidget, or a
 * stack layout fed by StackWidgetService when there are two or more lines. Large widgets get
 * buildLargeWidget's layout, whose multi-line rows are filled through setRefundPodRow. Each
 * layout's tap target sends a TRACK_ACTION broadcast to its own provider class.
 */
package app.analytics

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.IdRes
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.fentafen.AtHome.R
import com.fentafen.athome.EFileStatusAppWidget
import com.fentafen.athome.EFileStatusAppWidgetLarge
import com.fentafen.athome.EFileStatusAppWidgetMedium
import com.fentafen.athome.SplashScreenActivity
import com.fentafen.athome.stackwidget.StackWidgetService
import com.fentafen.athome.MobileApplication
import com.fentafen.athome.util.AppPreferences
import com.fentafen.athome.util.AnalyticsHelper

import app.refund.RefundLine
import app.refund.RefundPodData

/*
* Shared helper that builds and pushes RemoteViews updates for all three refund status widgets.
*/
object RefundWidgetUpdater {

    /**
     * Starts from an explicit intent for SplashScreenActivity and swaps in the package manager's
     * launch intent for this app when one exists. If that lookup or the edits to its result throw,
     * the error is logged and the explicit SplashScreenActivity intent is returned instead.
     */
    @JvmStatic
    fun buildLaunchIntent(context: Context): Intent {
        val activityName = SplashScreenActivity::class.java
        val pm: PackageManager = context.applicationContext.packageManager
        val packageName = context.applicationContext.packageName
        var launchIntent = Intent(context, activityName)
        if (packageName != null) {
            try {
                val packageLaunchIntent = pm.getLaunchIntentForPackage(packageName)
                if (packageLaunchIntent != null) {
                    packageLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    // With the package cleared, the launch intent is addressed by the component
                    // that getLaunchIntentForPackage already set on it.
                    packageLaunchIntent.setPackage(null)
                    launchIntent = packageLaunchIntent
                }
            } catch (e: Exception) {
                AnalyticsHelper.logError("AppWidget", "Exception : $e")
            }
        }
        return launchIntent
    }

    /** Populates one row of the multi-status (2/3/4 PODs) layout. */
    @JvmStatic
    fun setRefundPodRow(
        view: RemoteViews,
        @IdRes headerId: Int,
        @IdRes amountId: Int,
        @IdRes statusId: Int,
        pod: RefundLine
    ) {
        val amount = pod.amount
        // The amount text starts green. An amount holding any hyphen turns black and loses every
        // hyphen, so "-$250" shows as "$250" in black, while "$250" stays green.
        view.setTextColor(amountId, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.bds_green))
        view.setTextViewText(headerId, pod.title)
        val displayAmount = if (amount.contains("-")) {
            view.setTextColor(amountId, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.primary_black))
            // Every hyphen is removed, not just a leading one: "1-2-3" becomes "123".
            Regex("-").replace(amount, "")
        } else {
            amount
        }
        view.setTextViewText(amountId, displayAmount)
        view.setTextViewText(statusId, pod.status)
    }

    /**
     * Builds the large layout. The first item fills the single-status text fields. List sizes 1 to
     * 4 pick the matching container, and a larger size leaves the containers as they were. An
     * empty list shows the placeholder strings in the single container with the amount hidden.
     */
    @JvmStatic
    fun buildLargeWidget(context: Context, dataList: List<RefundLine>): RemoteViews {
        AnalyticsHelper.logDebug("AppWidget", "setUpLargeWidgetUI()")
        var refundAmount = context.getString(R.string.return_status_home)
        var refundStatus = context.getString(R.string.return_status_description)
        var refundKey = ""
        // These are the defaults for an empty list: the placeholder strings and a hidden amount,
        // where 8 is View.GONE. A non-empty list replaces them from the first line, and its
        // isAmountVisible flag picks 0 (View.VISIBLE) or 8.
        var visibility = 8
        if (dataList.isNotEmpty()) {
            refundKey = dataList[0].amount
            // The first line's title, not its amount, is what txtRefundStatus shows; the amount
            // itself goes to txtFederalOnlyAmount.
            refundAmount = dataList[0].title
            refundStatus = dataList[0].status
            visibility = if (dataList[0].isAmountVisible) 0 else 8
        }

        val widgetView = RemoteViews(context.packageName, R.layout.e_file_status_app_widget_large)

        if (dataList.isNotEmpty()) {
            // Each branch shows exactly one of the four containers and hides the other three. The
            // 2-, 3- and 4-line branches fill one row per line in list order, so dataList[0]
            // always lands in the row whose IDs carry the Federal label.
            when (dataList.size) {
                1 -> {
                    widgetView.setViewVisibility(R.id.singleStatusContainer, View.VISIBLE)
                    widgetView.setViewVisibility(R.id.twoStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.threeStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.allStatusContainer, View.GONE)
                    // The state icon is shown and tinted only when the first line's amount is
                    // visible; otherwise this branch leaves the icon untouched.
                    if (visibility == 0) {
                        widgetView.setViewVisibility(R.id.stateIcon, View.VISIBLE)
                        widgetView.setInt(
                            R.id.stateIcon,
                            "setColorFilter",
                            ContextCompat.getColor(MobileApplication.getAppContext(), R.color.primary_black)
                        )
                    }
                }

                2 -> {
                    widgetView.setViewVisibility(R.id.singleStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.twoStatusContainer, View.VISIBLE)
                    widgetView.setViewVisibility(R.id.threeStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.allStatusContainer, View.GONE)
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderFederal2, R.id.txtFederalRefundAmount2,
                        R.id.txtFederalRefundStatus2, dataList[0]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundBottom,
                        R.id.txtStateRefundAmountBottom, R.id.txtStateStatusRefundBottom,
                        dataList[1]
                    )
                }

                3 -> {
                    widgetView.setViewVisibility(R.id.singleStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.twoStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.threeStatusContainer, View.VISIBLE)
                    widgetView.setViewVisibility(R.id.allStatusContainer, View.GONE)
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderFederal3, R.id.txtFederalRefundAmount3,
                        R.id.txtFederalRefundStatus3, dataList[0]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundBottomLeft3,
                        R.id.txtStateRefundAmountBottomLeft3,
                        R.id.txtStateStatusRefundAmountBottomLeft3, dataList[1]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundBottomRight3,
                        R.id.txtStateRefundAmountBottomRight3, R.id.txtStateStatusBottomRight3,
                        dataList[2]
                    )
                }

                4 -> {
                    widgetView.setViewVisibility(R.id.singleStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.twoStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.threeStatusContainer, View.GONE)
                    widgetView.setViewVisibility(R.id.allStatusContainer, View.VISIBLE)
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderFederal, R.id.txtFederalRefundAmount4,
                        R.id.txtFederalRefundStatus4, dataList[0]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundTopRight,
                        R.id.txtStateRefundAmountTopRight, R.id.txtHeaderStateStatusTopRight,
                        dataList[1]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundBottomLeft,
                        R.id.txtStateRefundAmountBottomLeft,
                        R.id.txtStateStatusRefundAmountBottomLeft, dataList[2]
                    )
                    setRefundPodRow(
                        widgetView, R.id.txtHeaderStateRefundBottomRight,
                        R.id.txtStateRefundAmountBottomRight, R.id.txtHeaderStateStatusBottomRight,
                        dataList[3]
                    )
                }
            }
        } else {
            // The widget keeps its views from one update to the next: with no lines (a refused
            // token) the placeholder shows alone, not beside the last update's lines.
            widgetView.setViewVisibility(R.id.singleStatusContainer, View.VISIBLE)
            widgetView.setViewVisibility(R.id.twoStatusContainer, View.GONE)
            widgetView.setViewVisibility(R.id.threeStatusContainer, View.GONE)
            widgetView.setViewVisibility(R.id.allStatusContainer, View.GONE)
            widgetView.setViewVisibility(R.id.stateIcon, View.GONE)
        }

        // set refund amount
        widgetView.setViewVisibility(R.id.txtFederalOnlyAmount, visibility)
        // This applies the same colour rule as setRefundPodRow to the single-status amount. Green
        // is set first and overridden with black only when the amount holds a hyphen. With an
        // empty list the field stays hidden and gets the empty default key as its text.
        widgetView.setTextColor(R.id.txtFederalOnlyAmount, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.bds_green))
        widgetView.setTextViewText(R.id.txtRefundStatus, refundAmount)
        val finalKey = if (refundKey.contains("-")) {
            widgetView.setTextColor(R.id.txtFederalOnlyAmount, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.primary_black))
            Regex("-").replace(refundKey, "")
        } else {
            refundKey
        }
        // The single-status fields are set for every list size, including 2 to 4, even though
        // those sizes hide singleStatusContainer.
        widgetView.setTextViewText(R.id.txtFederalOnlyAmount, finalKey)
        widgetView.setTextViewText(R.id.txtFederalOnlyStatus, refundStatus)

        // Create a PendingIntent that launches the app
        val appContext = context.applicationContext
        var pendingIntent = PendingIntent.getActivity(
            context,
            0,
            buildLaunchIntent(appContext),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The track broadcast goes to EFileStatusAppWidgetLarge with action TRACK_ACTION. Its data
        // is the intent's own intent-scheme URI, which encodes that action and target class.
        val intent = Intent(context, EFileStatusAppWidgetLarge::class.java)
        intent.action = "TRACK_ACTION"
        intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equal intent gets this
        // same PendingIntent back, updated in place. FLAG_IMMUTABLE stops the sender from filling
        // in the intent.
        val trackPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // A tap anywhere in click_container sends the broadcast to the large provider; nothing
        // here sets a click on the row views.
        widgetView.setOnClickPendingIntent(R.id.click_container, trackPendingIntent)

        AnalyticsHelper.logDebug("AppWidget", "updateWidgetAmount $finalKey")
        return widgetView
    }

    /**
     * Builds the single-status layout for one widget size and attaches the caller's
     * trackPendingIntent to rootContainer. widgetCategory must be "SMALL", "MEDIUM" or "LARGE".
     * Any other value leaves widgetView unassigned, and the first call on it throws
     * UninitializedPropertyAccessException.
     */
    @JvmStatic
    fun buildWidget(
        widgetCategory: String,
        context: Context,
        dataList: List<RefundLine>,
        trackPendingIntent: PendingIntent
    ): RemoteViews {
        AnalyticsHelper.logDebug("AppWidget", "setUpWidgetUI()")
        var refundAmount = context.getString(R.string.return_status_home)
        var refundStatus = context.getString(R.string.return_status_description)
        var refundKey = ""
        // Uses the same defaults as buildLargeWidget: placeholder texts and 8 (View.GONE) for the
        // amount, until a visible first line sets 0 (View.VISIBLE).
        var visibility = 8
        if (dataList.isNotEmpty()) {
            refundKey = dataList[0].amount
            refundAmount = dataList[0].title
            refundStatus = dataList[0].status
            if (dataList[0].isAmountVisible) {
                visibility = 0
            }
        }

        lateinit var widgetView: RemoteViews

        when (widgetCategory) {
            "SMALL" -> {
                widgetView = RemoteViews(context.packageName, R.layout.e_file_status_app_widget)
            }

            "MEDIUM" -> {
                widgetView = RemoteViews(context.packageName, R.layout.e_file_status_app_widget_medium)
                // Only the medium layout gets the tinted state icon, and only when the first
                // line's amount is visible.
                if (visibility == 0) {
                    widgetView.setViewVisibility(R.id.stateIcon, View.VISIBLE)
                    widgetView.setInt(
                        R.id.stateIcon,
                        "setColorFilter",
                        ContextCompat.getColor(MobileApplication.getAppContext(), R.color.primary_black)
                    )
                }
            }

            "LARGE" -> {
                // Only the single-status fields of the large layout are set here; container
                // visibility and rows are handled solely by buildLargeWidget.
                widgetView = RemoteViews(context.packageName, R.layout.e_file_status_app_widget_large)
            }
        }

        // set refund amount
        widgetView.setViewVisibility(R.id.txtFederalOnlyAmount, visibility)
        widgetView.setTextColor(R.id.txtFederalOnlyAmount, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.bds_green))
        widgetView.setTextViewText(R.id.txtRefundStatus, refundAmount)
        // Same sign rule: "-$80" is shown as "$80" in primary_black, and an amount without a
        // hyphen keeps bds_green.
        val finalKey = if (refundKey.contains("-")) {
            widgetView.setTextColor(R.id.txtFederalOnlyAmount, ContextCompat.getColor(MobileApplication.getAppContext(), R.color.primary_black))
            Regex("-").replace(refundKey, "")
        } else {
            refundKey
        }
        widgetView.setTextViewText(R.id.txtFederalOnlyAmount, finalKey)
        widgetView.setTextViewText(R.id.txtFederalOnlyStatus, refundStatus)

        // Create a PendingIntent that launches the app
        val appContext = context.applicationContext
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            buildLaunchIntent(appContext),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The caller supplies a broadcast aimed at the matching provider, so small and medium
        // widgets each report taps to their own class.
        widgetView.setOnClickPendingIntent(R.id.rootContainer, trackPendingIntent)

        AnalyticsHelper.logDebug("AppWidget", "updateWidgetAmount $finalKey")
        return widgetView
    }

    @JvmStatic
    fun updateWidgetFromStorage(context: Context) {
        // Refund data reaches the widgets as a JSON string saved under
        // refund_pod_data_ui_for_widget and is decoded here into RefundPodData.
        val refundPodDataUIStr =
            AppPreferences.getString("refund_pod_data_ui_for_widget", "")
        val refundPodDataUI =
            Gson().fromJson(refundPodDataUIStr, RefundPodData::class.java)
        // Gson gives null for an empty string, so unsaved or empty data sends an empty list and
        // every widget shows placeholders. A saved object whose refundPodList is empty updates
        // nothing, and the widgets keep what they last showed.
        if (refundPodDataUI != null) {
            AnalyticsHelper.logDebug("AppWidget", "updateWidget()")
            val dataList = refundPodDataUI.refundPodList
            if (dataList.isNotEmpty()) {
                updateAllWidgets(context, dataList)
            }
        } else {
            updateAllWidgets(context, emptyList())
        }
    }

    /**
     * Pushes the same dataList to every placed instance of the three providers. A provider with no
     * placed instance is skipped, and its views are never built.
     */
    @JvmStatic
    fun updateAllWidgets(context: Context, dataList: List<RefundLine>) {
        AnalyticsHelper.logDebug("AppWidget", "updateWidgetUI()")
        val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
        val thisWidget = ComponentName(context.applicationContext, EFileStatusAppWidget::class.java)
        val thisWidgetMedium = ComponentName(context.applicationContext, EFileStatusAppWidgetMedium::class.java)
        val thisWidgetLarge = ComponentName(context.applicationContext, EFileStatusAppWidgetLarge::class.java)
        // getAppWidgetIds returns an empty array when no widget of that provider is placed, which
        // the isNotEmpty checks below rely on.
        val allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget)
        val allWidgetIdsMedium = appWidgetManager.getAppWidgetIds(thisWidgetMedium)
        val allWidgetIdsLarge = appWidgetManager.getAppWidgetIds(thisWidgetLarge)

        // Create a PendingIntent that launches the app
        val appContext = context.applicationContext
        var pendingIntent = PendingIntent.getActivity(
            context,
            0,
            buildLaunchIntent(appContext),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Small and medium widgets get separate track broadcasts, each aimed at its own provider
        // class; the large one is made inside buildLargeWidget.
        val intentMain = Intent(context, EFileStatusAppWidget::class.java)
        intentMain.action = "TRACK_ACTION"
        intentMain.data = Uri.parse(intentMain.toUri(Intent.URI_INTENT_SCHEME))
        val trackPendingIntent = PendingIntent.getBroadcast(
            context,
            0,
            intentMain,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val intentMedium = Intent(context, EFileStatusAppWidgetMedium::class.java)
        intentMedium.action = "TRACK_ACTION"
        intentMedium.data = Uri.parse(intentMedium.toUri(Intent.URI_INTENT_SCHEME))
        val trackPendingIntentMedium = PendingIntent.getBroadcast(
            context,
            0,
            intentMedium,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The single-status view is built once and shared by all small instances as long as the
        // list has at most one line.
        if (allWidgetIds.isNotEmpty()) {
            // Build an update that holds the updated widget contents
            var updateViews: RemoteViews =
                buildWidget(
                    "SMALL",
                    context,
                    dataList,
                    trackPendingIntent
                )

            for (appWidgetId in allWidgetIds) {
                AnalyticsHelper.logDebug("AppWidget", "updateWidget $appWidgetId")
                // With two or more lines, each instance gets its own stack layout. Its adapter
                // intent carries the widget ID, false as WIDGET_CATEGORY for the small size, and
                // the lines as JSON for StackWidgetService.
                if (dataList.size > 1) {
                    AnalyticsHelper.logDebug("AppWidget", "StackWidget")
                    val intent = Intent(context, StackWidgetService::class.java).apply {
                        // Add the app widget ID to the intent extras.
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        putExtra("WIDGET_CATEGORY", false)
                        // The whole list is serialised again for each widget ID, so every
                        // instance's adapter receives the same items.
                        putExtra("WIDGET_ITEMS", Gson().toJson(dataList))
                        // Intent.filterEquals ignores extras but compares data. Writing the extras
                        // into the data URI makes each widget ID's adapter intent distinct, so
                        // RemoteViewsService does not reuse a factory made for another widget or
                        // older items.
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    }
                    val rv = RemoteViews(context.packageName, R.layout.stack_widget_layout).apply {
                        setRemoteAdapter(R.id.stack_view, intent)
                        // The empty view is displayed when the collection has no items.
                        setEmptyView(R.id.stack_view, R.id.empty_view)
                    }

                    // Individual items of a collection cannot set up their own pending intents;
                    // the collection as a whole sets up a pending intent template instead.
                    rv.setPendingIntentTemplate(R.id.stack_view, trackPendingIntent)
                    // The replacement lasts only for this ID's update, since the next iteration
                    // builds its own stack layout.
                    updateViews = rv
                }
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, updateViews)
            }
        }

        // The medium loop mirrors the small one, using the medium layouts and
        // trackPendingIntentMedium.
        if (allWidgetIdsMedium.isNotEmpty()) {
            // Build an update that holds the updated widget contents
            var updateViewsMedium: RemoteViews =
                buildWidget(
                    "MEDIUM",
                    context,
                    dataList,
                    trackPendingIntentMedium
                )

            for (appWidgetId in allWidgetIdsMedium) {
                AnalyticsHelper.logDebug("AppWidgetMedium", "updateWidget $appWidgetId")
                if (dataList.size > 1) {
                    AnalyticsHelper.logDebug("AppWidgetMedium", "StackWidget")
                    val intent = Intent(context, StackWidgetService::class.java).apply {
                        // Add the app widget ID to the intent extras.
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // true as WIDGET_CATEGORY marks the medium size for StackWidgetService,
                        // where the small loop passes false.
                        putExtra("WIDGET_CATEGORY", true)
                        putExtra("WIDGET_ITEMS", Gson().toJson(dataList))
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    }
                    val rv =
                        RemoteViews(context.packageName, R.layout.stack_widget_layout_medium).apply {
                            setRemoteAdapter(R.id.stack_view, intent)
                            // The empty view is displayed when the collection has no items.
                            setEmptyView(R.id.stack_view, R.id.empty_view)
                        }

                    // Individual items of a collection cannot set up their own pending intents;
                    // the collection as a whole sets up a pending intent template instead.
                    rv.setPendingIntentTemplate(R.id.stack_view, trackPendingIntentMedium)
                    updateViewsMedium = rv
                }
                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, updateViewsMedium)
            }
        }

        // Large widgets never switch to the stack layout. Up to four lines fit in
        // buildLargeWidget's containers, and one RemoteViews built from the full list is shared by
        // every large instance.
        if (allWidgetIdsLarge.isNotEmpty()) {
            // Build an update that holds the updated widget contents
            val widgetViewLarge: RemoteViews = buildLargeWidget(context, dataList)

            for (appWidgetId in allWidgetIdsLarge) {
                // Instruct the widget manager to update the widget
                AnalyticsHelper.logDebug("AppWidgetLarge", "updateWidget $appWidgetId")
                appWidgetManager.updateAppWidget(appWidgetId, widgetViewLarge)
            }
        }
    }
}
