/*
 * Supplies the pager's pages, one per Rules entry, each bound as either a welcome page or a
 * message page. onCreateViewHolder inflates a page and adds an accessibility click action to its
 * help text. DetailViewHolder.bind picks the page kind and fills the views. The accessibility
 * action and the help link both lead to showHelpAndFinish. The activity is held only through
 * activityRef, so every use written as get()?. is skipped once it is gone.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dates.DateFormatter
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.Rules
import com.fentafen.athome.fragments.Notifications.ActivityNotificationDetailsPager
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.AppConfig
import com.fentafen.athome.util.ClickableTextSpan
import com.fentafen.athome.util.ExternalLinkOpener
import com.zalbetia.dxa.builder.prod.DXA
import java.lang.ref.WeakReference
import java.text.ParseException

class DetailPagerAdapter(private val rules: List<Rules>, val activityRef: WeakReference<Activity>) : RecyclerView.Adapter<DetailPagerAdapter.DetailViewHolder>() {

    override fun getItemCount(): Int {
        return rules.size
    }

    override fun onBindViewHolder(viewHolder: DetailViewHolder, pos: Int) {
        // bind declares ParseException from date formatting; it is logged here, and the page keeps
        // whatever views were set before the failure.
        try {
            viewHolder.bind(rules[pos], pos)
        } catch (e: ParseException) {
            AnalyticsHelper.logError(e)
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DetailViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.notification_details_page, viewGroup, false)
        val titleView = view.findViewById<TextView>(R.id.txtOnBoardFAQsDescr)
        // The delegate is attached to every page at creation, whatever kind it is later bound as,
        // so a screen reader click on the help text always runs showHelpAndFinish.
        titleView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK)// exposes a click action to accessibility services
            }

            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    showHelpAndFinish()
                    return true
                }
                return super.performAccessibilityAction(host, action, args)
            }
        }
        return DetailViewHolder(view)
    }

    /**
     * The broadcast is sent before finish, while the activity still exists. The host must be an
     * ActivityNotificationDetailsPager for the cast to succeed.
     */
    private fun showHelpAndFinish() {
        activityRef.get()?.sendBroadcast(Intent("com.fentafen.AtHome.show_help"))
        (activityRef.get() as ActivityNotificationDetailsPager).finish()
    }

    inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var txtTitle: TextView
        private var txtContent: TextView
        private var txtDate: TextView
        private var tvDate: TextView

        /**
         * Views are looked up once per holder and reused across binds. The title and content views
         * go to DXA's mask only if the activity is alive when the holder is created.
         */
        init {
            txtTitle = itemView.findViewById(R.id.txtTitle)
            txtContent = itemView.findViewById(R.id.txtContent)
            txtDate = itemView.findViewById(R.id.txtDate)
            tvDate = itemView.findViewById(R.id.tvDate)
            activityRef.get()?.let {
                DXA.getInstance(it).mask(it, listOf(txtTitle, txtContent))
            }
        }

        /**
         * tvDate is touched only when the welcome is shown and date is non-empty; otherwise it
         * keeps its earlier visibility and text.
         */
        private fun showWelcome(b: Boolean, date: String) {
            itemView.findViewById<View>(R.id.welcomeContainer).visibility = if (b) View.VISIBLE else View.GONE
            if (b && date.isNotEmpty()) {
                tvDate.visibility = View.VISIBLE
                tvDate.text = DateFormatter.formatDate(date, "yyyy-MM-dd", "MMM d, yyyy")
            }
        }

        private fun setDynamicMessageVisible(b: Boolean) {
            itemView.findViewById<View>(R.id.dynamicMessage).visibility = if (b) View.VISIBLE else View.GONE
        }

        private fun showWelcomeBanner(date: String) {
            showWelcome(true, date)
            setDynamicMessageVisible(false)
        }

        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun bind(ruleData: Rules, pos: Int) {
            // A page is the welcome page when it is the last one or its title equals the fixed
            // welcome text. With three rules, position 2 gets the welcome page whatever its title.
            if (pos + 1 == rules.size || ruleData.title.equals("Welcome to Acme Returns.")) {
                val title: TextView = itemView.findViewById(R.id.txtOnBoardFAQsDescr)
                activityRef.get()?.let {
                    // The span text comes from R.string.clickable_part; a tap logs the click and
                    // takes the same path as the accessibility click action.
                    ClickableTextSpan.setClickableSpan(title, it.getString(R.string.clickable_part),
                        it.getColor(R.color.bds_green),
                        object : ClickableTextSpan.ClickListener {
                            override fun onSpanClick() {
                                AnalyticsHelper.logEvent(this::class.java.simpleName, "Help Center clicked")
                                showHelpAndFinish()
                            }
                        })
                }
                showWelcomeBanner(ruleData.startDate)
            } else {
                AnalyticsHelper.logEvent("", "rule name" + ruleData.name)
                showWelcome(false, "")
                setDynamicMessageVisible(true)
                txtTitle.text = ruleData.title
                var msg = ruleData.message
                // replaceFirstName is given the original message and is called only when the
                // {FirstName} token is present.
                if (msg.contains("{FirstName}")) msg = AppConfig.replaceFirstName(ruleData.message)
                // Links in the message open through ExternalLinkOpener with the current activity,
                // which is null once it has been released.
                AppConfig.setLinkedText(txtContent, msg) { text ->
                    ExternalLinkOpener.showExternalLink(text, activityRef.get(), null) }
                // The date is set last, so a ParseException here leaves the title and content
                // already filled in.
                txtDate.text = DateFormatter.formatDate(ruleData.startDate,
                    "yyyy-MM-dd", "MMM d, yyyy")


            }
        }
    }
}
