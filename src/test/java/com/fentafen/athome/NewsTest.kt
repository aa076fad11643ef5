package com.fentafen.athome

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.network.ServerConfig
import com.fentafen.AtHome.R
import com.fentafen.athome.fragments.NewsFragment
import com.fentafen.athome.news.NewsAppWidget
import com.fentafen.athome.news.NewsFilterContainerActivity
import com.fentafen.athome.util.AppPreferences
import com.zalbetia.dxa.FakeAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import server.tax.TaxBackendService
import java.util.concurrent.TimeUnit

/** Tax news: the list and its filter, an article's page, and the news widget with its filter screen. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    companion object {
        private val service = TaxBackendService()

        @BeforeClass @JvmStatic
        fun pointAppAtStandIn() {
            System.setProperty(ServerConfig.SERVER_URL_PROPERTY, service.url)
        }

        private val TAX = listOf("Filing season opens", "Standard deduction & brackets for 2023")
        private val COMPANY = listOf("Offices open late through April", "A new look for the app")
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun newsListFiltersAndOpensAnArticle() {
        FakeAndroidKeyStore.install()
        online(app)
        startWorkManager()
        val activity = start(BlockActivity::class.java.name, "classname=" + NewsFragment::class.java.name)
        val list = await { activity.window.decorView.find<RecyclerView>()?.takeIf { it.adapter!!.itemCount == 4 } }
        assertEquals(TAX + COMPANY, titles(list))
        // the first post's picture, which the feed names on the stand-in
        await { pictureLoaded(list.getChildAt(0).findViewById(R.id.news_image)) }

        // the filter: tax news only, and the choice is kept
        activity.window.decorView.find<Spinner>()!!.setSelection(1)
        await { list.takeIf { it.adapter!!.itemCount == 2 } }
        assertEquals(TAX, titles(list))
        assertEquals("1", AppPreferences.getString("newsFilter", "0"))

        // an article: the app asks before leaving, then opens the article's page
        list.getChildAt(0).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(service.url + "/news/filing-season-opens", page.dataString)
    }

    @Test
    fun widgetListsTheNewsAndItsFilterScreenSavesTheChoice() {
        FakeAndroidKeyStore.install()
        startWorkManager()
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        // placing the widget runs onUpdate, which schedules the NewsUpdateWorker for all news. The host starts from
        // the list layout: Robolectric builds a new layout on the updating thread, and a list can't be built on the
        // worker's thread (it has no looper), while a device's host builds it on its own.
        val id = manager.createWidget(NewsAppWidget::class.java, R.layout.news_widget_layout)
        assertEquals((TAX + COMPANY).toSet(), await { rows(widget(id)).takeIf { it.size == 4 } }.toSet())

        // the configuration screen: company news unticked, tax news kept
        val screen: Activity = Robolectric.buildActivity(NewsFilterContainerActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<CheckBox>(R.id.checkbox_block).performClick()
        val listCalls = service.callsTo("/fentafen/api/news/list").size
        sheet.findViewById<View>(R.id.setWidgetBtn).performClick()
        assertEquals(listOf(app.getString(R.string.header_tax_news)), texts(manager.getViewFor(id)))
        assertEquals(mapOf(id to 1), AppPreferences.newsFilterMap)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // the widget's worker now fetches the tax news alone
        await { service.callsTo("/fentafen/api/news/tax").takeIf { it.size == 2 } }
        assertEquals(listCalls, service.callsTo("/fentafen/api/news/list").size)
    }

    private fun titles(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        val holder = list.adapter!!.createViewHolder(list, 0)
        list.adapter!!.bindViewHolder(holder, it)
        holder.itemView.findViewById<android.widget.TextView>(R.id.news_title).text.toString()
    }

    /** The widget's views, built again on this thread (the worker's thread has no looper for the list's adapter). */
    private fun widget(id: Int): View {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        manager.reconstructWidgetViewAsIfPhoneWasRotated(id)
        return manager.getViewFor(id)
    }

    /** The titles of the widget's list rows (the rows come from its NewsWidgetService). */
    private fun rows(view: View): List<String> {
        val list = view.findViewById<AdapterView<*>>(R.id.list_view) ?: return emptyList()
        val adapter = list.adapter ?: return emptyList()
        return (0 until adapter.count).map {
            adapter.getView(it, null, list).findViewById<android.widget.TextView>(R.id.news_title).text.toString()
        }
    }
}
