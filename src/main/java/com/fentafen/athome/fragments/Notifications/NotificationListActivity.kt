package com.fentafen.athome.fragments.Notifications

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.notifications.RulesAdapter
import app.repository.AppRepository
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.Rules
import com.fentafen.athome.util.AbsBaseActivity
import com.fentafen.athome.util.RulesCallback

/**
 * The in-app messages (the rules of the dynamic-notification feed the app last fetched) as a list,
 * opened from the drawer's Alerts item. A message opens ActivityNotificationDetailsPager at its
 * place; coming back, the list shows the read marks the pager set.
 */
class NotificationListActivity : AbsBaseActivity(), RulesCallback {
    private lateinit var list: RecyclerView
    private var adapter: RulesAdapter? = null

    override fun getScreenName(): String = "NotificationList"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_list)
        list = findViewById(R.id.notification_list)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.notification_list_close).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        val rules = AppRepository.getRules().orEmpty()
        adapter?.clearClickListener()
        adapter = RulesAdapter(this, rules, this)
        list.adapter = adapter
        findViewById<View>(R.id.notification_list_empty).visibility = if (rules.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onRulesLoaded(rules: Rules, year: Int) {
        startActivity(Intent(this, ActivityNotificationDetailsPager::class.java).putExtra("position", year))
    }
}
