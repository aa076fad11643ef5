package widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.analytics.RefundWidgetUpdater
import app.refund.RefundLine
import com.fentafen.AtHome.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Rows of the e-file status stack widget: one card per refund line, read from the JSON list in
 * the intent's "WIDGET_ITEMS". "WIDGET_CATEGORY" is true for the medium widget, which uses the
 * larger card. A tap fills in the line's position into the widget's TRACK_ACTION template.
 */
class StackWidgetFactory(private val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    private val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
    private val medium = intent.getBooleanExtra("WIDGET_CATEGORY", false)
    private val itemsJson = intent.getStringExtra("WIDGET_ITEMS")
    private var items: List<RefundLine> = emptyList()

    override fun onCreate() {
        items = parse()
    }

    override fun onDataSetChanged() {
        items = parse()
    }

    private fun parse(): List<RefundLine> =
        if (itemsJson.isNullOrEmpty()) emptyList()
        else Gson().fromJson(itemsJson, object : TypeToken<List<RefundLine>>() {}.type) ?: emptyList()

    override fun onDestroy() {
        items = emptyList()
    }

    override fun getCount(): Int = items.size

    override fun getViewAt(position: Int): RemoteViews {
        val layout = if (medium) R.layout.stack_widget_item_medium else R.layout.stack_widget_item
        val views = RemoteViews(context.packageName, layout)
        if (position < items.size) {
            RefundWidgetUpdater.setRefundPodRow(views, R.id.txt_one, R.id.txt_one_value, R.id.txt_status, items[position])
            val fillIn = Intent()
            fillIn.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            fillIn.putExtra("position", position)
            views.setOnClickFillInIntent(R.id.stack_item_container, fillIn)
        }
        return views
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 2

    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = true
}
