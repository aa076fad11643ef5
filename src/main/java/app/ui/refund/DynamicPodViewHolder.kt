/*
 * Binds one dynamic pod into whichever of four data-binding layouts the holder was built with,
 * attaching a shared click handler and logging page-view analytics. bindPod first wires the
 * handler and the foreground layout, then fills the layout from the pod's first content entry.
 * Clicks read the most recently bound pod and, by its compound id, report either a plain pod click
 * or a dynamic-pod click.
 */
package app.ui.refund

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsTracker
import app.listener.PodClickListener
import app.pod.ViewClickListener
import app.binding.CheckListsPodBinding as CardDynamicCtaBinding
import app.binding.CheckListsClosablePodBinding as CardDynamicLogoPodBinding
import app.binding.TextPodBinding as CardDynamicPromoPodBinding
import app.binding.ImagePodBinding as CardDynamicSingleLineBinding
import com.fentafen.athome.model.entity.dynamicpod.DynamicPod
import com.fentafen.athome.util.AppConfig

/**
 * podType is passed on unchanged by both click paths, so whoever creates the holder decides which
 * slot a click reports.
 */
class DynamicPodViewHolder(
    private val binding: ViewDataBinding,
    val clickListener: PodClickListener?,
    val podType: Int
) : RecyclerView.ViewHolder(
    binding.root
) {
    /**
     * Replaced on each bindPod, even by null, and the click handler reads it at click time.
     */
    private var pod: DynamicPod? = null
    private var promoted = false
    /**
     * Assigned only for the four handled binding types; reading it before bindPod, or for any
     * other binding, throws UninitializedPropertyAccessException.
     */
    lateinit var foregroundLayout: RelativeLayout
    /**
     * Set only by the CTA-style binding, so for the other layouts it stays null.
     */
    var podImage: ImageView? = null
        private set
    private val podClickHandler: ViewClickListener = object : ViewClickListener {
        override fun onViewClicked(view: View) {
            // A click before any bind, or after binding null, does nothing.
            if (pod != null) {
                // Upsell pods report a plain pod click, then log button analytics only if the
                // content list and the first campaign id are both non-null.
                if (pod!!.compoundId == "plusUpsell") {
                    clickListener?.onPodClicked(podType)
                    val content = pod!!.podContent
                    if (content != null) {
                        val campaignId = content[0]?.campaignId
                        if (campaignId != null) {
                            AnalyticsTracker.trackButtonClick("dynamicpod", campaignId, "b")
                            AnalyticsTracker.trackDecibelButtonClick("dynamicpod", campaignId)
                        }
                    }
                } else {
                    // Other pods send the first entry's campaign id, which is null when there is
                    // no content, plus the holder's current adapter position.
                    clickListener?.onDynamicPodClicked(podType, pod!!.podContent?.get(0)?.campaignId, adapterPosition)
                }
            }
        }
    }


    fun bindPod(pod: DynamicPod?) {
        this.pod = pod
        promoted = pod?.closable == true
        // This chain runs even for a null pod, so the handler and the foreground layout are wired
        // whether or not there is content.
        if (binding is CardDynamicCtaBinding) {
            val podCardBinding = binding as CardDynamicCtaBinding
            podCardBinding.setClickHandler(podClickHandler)
            foregroundLayout = podCardBinding.dynamicCtaPodForeground
            podImage = podCardBinding.imgIcon
        } else if (binding is CardDynamicSingleLineBinding) {
            val imagePodBinding = binding as CardDynamicSingleLineBinding
            imagePodBinding.setClickHandler(podClickHandler)
            foregroundLayout = imagePodBinding.dynamicCtaPodForeground
        } else if (binding is CardDynamicPromoPodBinding) {
            val podCtaBinding = binding as CardDynamicPromoPodBinding
            podCtaBinding.setClickHandler(podClickHandler)
            foregroundLayout = podCtaBinding.dynamicCtaPodForeground
        } else if (binding is CardDynamicLogoPodBinding) {
            val dynamicPodBinding = binding as CardDynamicLogoPodBinding
            dynamicPodBinding.setClickHandler(podClickHandler)
            foregroundLayout = dynamicPodBinding.dynamicCtaPodForeground
        }
        // populate views
        if (pod != null) {
            if (binding is CardDynamicCtaBinding) {
                val podCardBinding = binding as CardDynamicCtaBinding
                val title = pod.podContent?.get(0)?.body
                // The description is hidden when the first entry's body is null or empty.
                podCardBinding.txtDescription.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
                podCardBinding.setPodContent(pod.podContent?.get(0))
                val campaignId = pod.podContent?.get(0)?.campaignId
                if ("Spruce001" == campaignId) {
                    val analyticsService = AppConfig.getFirebaseAnalytics()
                    analyticsService?.logEvent("SprucePod_viewed", null)
                }
                // The campaign id is put into the name as is: X1 gives dynamicpodX1, and a null id
                // gives dynamicpodnull.
                AnalyticsTracker.trackPageView("dynamicpod$campaignId", "HomeHolder")
                AnalyticsTracker.trackDecibelPageView("dynamicpod$campaignId")
            } else if (binding is CardDynamicSingleLineBinding) {
                val imagePodBinding = binding as CardDynamicSingleLineBinding
                imagePodBinding.setContent(pod.podContent?.get(0))
                val campaignId = pod.podContent?.get(0)?.campaignId
                AnalyticsTracker.trackPageView("dynamicpod$campaignId", "HomeHolder")
                AnalyticsTracker.trackDecibelPageView("dynamicpod$campaignId")
            } else if (binding is CardDynamicPromoPodBinding) {
                val podCtaBinding = binding as CardDynamicPromoPodBinding
                podCtaBinding.setPodContent(pod.podContent?.get(0))
                val campaignId = pod.podContent?.get(0)?.campaignId
                AnalyticsTracker.trackPageView("dynamicpod$campaignId", "HomeHolder")
                AnalyticsTracker.trackDecibelPageView("dynamicpod$campaignId")
            } else if (binding is CardDynamicLogoPodBinding) {
                val dynamicPodBinding = binding as CardDynamicLogoPodBinding
                dynamicPodBinding.setPodContent(pod.podContent?.get(0))
                val campaignId = pod.podContent?.get(0)?.campaignId
                AnalyticsTracker.trackPageView("dynamicpod$campaignId", "HomeHolder")
                AnalyticsTracker.trackDecibelPageView("dynamicpod$campaignId")
            }
        }
    }

}
