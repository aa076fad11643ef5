/*
 * Builds a tax-pro pod row. At creation an AppConfig flag picks the info text and whether the
 * small text shows. The binding then gets a click handler that reports the pod click to the
 * optional listener and sends two analytics events.
 */
package app.ui.refund

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.binding.AbstractTaxProBinding
import app.listener.PodClickListener
import app.pod.ViewClickListener
import com.fentafen.AtHome.R
import com.fentafen.athome.util.AppConfig

class TaxProPodViewHolder(
        private val binding: AbstractTaxProBinding,
        val podClickListener: PodClickListener?) : RecyclerView.ViewHolder(binding.root) {

    // Click handler bound to the pod layout through the binding
    private val clickListener = object : ViewClickListener {
        override fun onViewClicked(view: View) {
            // With a null listener, only the two analytics calls run.
            podClickListener?.onPodClicked(15)
            AnalyticsTracker.trackButtonClick("home page", "tax pro dov", "b")
            AnalyticsTracker.trackDecibelButtonClick("home page", "tax pro dov")
        }

    }

    init {
        // The flag is read once per holder, so later changes only affect holders created
        // afterwards.
        if(AppConfig.isTaxProInfoEnabled()) {
            binding.smallText.visibility = View.VISIBLE
            binding.taxProInfoText.text = itemView.context.getString(R.string.tax_pro_info_header)

        } else {
            binding.smallText.visibility = View.GONE
            binding.taxProInfoText.text = itemView.context.getString(R.string.dov_info_superscrit)
        }
        binding.setHandler(clickListener)
    }
}
