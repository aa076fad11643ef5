/*
 * Binds a list of Rules to rows showing a title and a formatted start date, plus an unread
 * indicator and bold title for signed-in users. Tapping a row passes the rule and its position to
 * the RulesCallback. An unread rule is then marked read and its row is updated in place. After
 * clearClickListener drops the callback, taps still log and mark rules read but notify no one.
 */
package app.notifications

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.dates.DateFormatter
import app.repository.StateFlags
import com.fentafen.AtHome.R
import com.fentafen.athome.api.model.response.Rules
import com.fentafen.athome.util.AnalyticsHelper
import com.fentafen.athome.util.RulesCallback
import com.zalbetia.dxa.builder.prod.DXA

class RulesAdapter(val fragment: FragmentActivity,
                   private val rules: List<Rules>,
                   private var clickListener: RulesCallback?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    fun clearClickListener() {
        clickListener = null
    }

     inner class RulesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var title: TextView
        private var date: TextView
        private var indicator: View? = null

        /**
         * Skips the rule named welcome. For other rules it records a page view named Alerts
         * followed directly by the name, so the name promo gives Alertspromo. Because bind calls
         * it, every rebind of a row logs again.
         */
        private fun logAlert(rule: Rules): Unit {
            if(rule.name.equals("welcome"))
                return
            var message="Alerts"+ rule.name
            AnalyticsTracker.trackPageView(message, "CustomAdapter")

        }

        init {
            title = itemView.findViewById(R.id.text)
            date = itemView.findViewById(R.id.date)

            DXA.getInstance(fragment).mask(fragment, listOf(title))
            // The whole row is the click target and is handled by onClick below.
            itemView.setOnClickListener(this@RulesViewHolder)
        }



        fun bind(ruleData: Rules) {
            title.text = ruleData.title
            title.contentDescription = ruleData.title
            // With no start date, both the text and its spoken description are cleared, so a
            // recycled row does not keep the previous rule's date.
            if (ruleData.startDate != null) {
                date.text = DateFormatter.formatDate(ruleData.startDate,
                    "yyyy-MM-dd", "MMM d, yyyy")
                date.contentDescription = "start date "+DateFormatter.formatDate(ruleData.startDate,
                    "yyyy-MM-dd",
                    "MMM d, yyyy")
            } else {
                date.text = ""
                date.contentDescription = null
            }
            indicator = itemView.findViewById(R.id.indicator)
            logAlert(ruleData)
            // Read state is applied only when the user is signed in. Otherwise the indicator
            // visibility and typeface stay as the layout or the previous binding left them.
            if (StateFlags.isSignedIn) {
                if (ruleData.isMsgRead) {
                    indicator!!.visibility = View.INVISIBLE
                    title.typeface = ResourcesCompat.getFont(fragment, R.font.roboto_regular)
                } else {
                    indicator!!.findViewById<View>(R.id.indicator).visibility = View.VISIBLE
                    title.typeface = ResourcesCompat.getFont(fragment, R.font.roboto_bold)
                }
            }
        }

        override fun onClick(view: View) {
            AnalyticsHelper.logEvent("TESTMSG", "onclick")
            val pos = adapterPosition

            AnalyticsHelper.logEvent("TESTMSG", pos.toString())
            // The callback receives the rule before markAsRead, so it sees the read flag as it was
            // at the tap. Only an unread rule then has its indicator hidden and its typeface reset
            // to regular.
            if (rules.isNotEmpty()) {
                clickListener?.onRulesLoaded(rules[pos], pos)
                if(!rules[pos].isMsgRead){
                    indicator!!.findViewById<View>(R.id.indicator).visibility = View.INVISIBLE
                    title.typeface = ResourcesCompat.getFont(fragment, R.font.roboto_regular)
                    rules[pos].markAsRead()

                }
            }
        }
    }

    override fun getItemCount(): Int {
        return rules.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.view_notif_item, viewGroup, false)
        return RulesViewHolder(itemView)
    }

    /**
     * The cast holds because onCreateViewHolder only creates RulesViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        (viewHolder as RulesViewHolder).bind(rules[pos])
    }
}
